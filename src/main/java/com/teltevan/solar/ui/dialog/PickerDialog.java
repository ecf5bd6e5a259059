/*
 * Adapts a pickerview BasePicker to a plain Android Dialog. onCreate wraps the picker's view in a
 * layout holding a title, cancel and confirm, and builds a full-width dialog anchored to the
 * bottom. showDialog relies on that dialog, so onCreate must run first. Button taps are ignored
 * while the picker's current choice is not selectable. Confirm consults the optional
 * OnPickerChooseListener before dismissing and informing the picker.
 */
package com.teltevan.solar.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltevan.solar.R;

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.dialog.OnPickerChooseListener;
import org.jaaksi.pickerview.picker.BasePicker;

/**
 * 系统的Dialog实现的
 */
public class PickerDialog implements IPickerDialog, View.OnClickListener {
    /**
     * Read each time a dialog is built in onCreate, so a later change affects only dialogs created
     * after it.
     */
    public static boolean sDefaultCanceledOnTouchOutside = true;

    private TextView mTvTitle;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private Dialog dialog;
    private BasePicker picker;

    protected OnPickerChooseListener mOnPickerChooseListener;

    public void setOnPickerChooseListener(OnPickerChooseListener listener) {
        mOnPickerChooseListener = listener;
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onCreate(BasePicker picker) {
        this.picker = picker;
        final LinearLayout pickerView = picker.view();

        Context context = pickerView.getContext();
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_battery, null);
        mBtnCancel = contentView.findViewById(R.id.btn_cancel);
        mBtnConfirm = contentView.findViewById(R.id.btn_confirm);
        mTvTitle = contentView.findViewById(R.id.tv_title);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        // Inserting at child index 2 requires the inflated layout to already hold at least two
        // children; otherwise addView throws IndexOutOfBoundsException.
        contentView.addView(pickerView, 2);
        (dialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The dialog's onCreate runs on first show, by which time the field dialog has
                // been assigned, so the window can be configured here.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setWindowAnimations(R.style.picker_dialog_anim);
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM);
                }
            }
        }).setCanceledOnTouchOutside(sDefaultCanceledOnTouchOutside);
        dialog.setContentView(contentView);
    }

    @Override
    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // 如果选择的还不是一个合法的值,不允许点击
        if (!picker.canSelected()) {
            return;
        }
        if (v == getBtnConfirm()) {
            // If the listener's onConfirm returns false, the dialog stays open and the picker is
            // not confirmed. With no listener, confirm always goes ahead. The dialog is dismissed
            // before picker.onConfirm runs.
            if (mOnPickerChooseListener == null || mOnPickerChooseListener.onConfirm()) {
                dialog.dismiss();
                picker.onConfirm();

            }

        } else if (v == getBtnCancel()) {
            // Cancel closes the dialog first and then notifies the listener, if one is set.
            onCancel();
            if (mOnPickerChooseListener != null) {
                mOnPickerChooseListener.onCancel();
            }
        }
    }

    public View getBtnCancel() {
        return mBtnCancel;
    }

    public View getBtnConfirm() {
        return mBtnConfirm;
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    /**
     * Only dismisses; listener notification happens solely in the cancel-button path of onClick.
     */
    public void onCancel() {
        dialog.dismiss();
    }
}
