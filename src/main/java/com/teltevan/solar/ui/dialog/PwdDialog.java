/*
 * Shows a dialog for a single password of exactly six characters, with an eye toggle to mask or
 * show it, and hands the trimmed value to a listener. The show method stores the view id, default
 * value and listener in the arguments. onCreate reads them back, and bindEvents prefills the field
 * before wiring the buttons.
 */
package com.teltevan.solar.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.teltevan.solar.AppContext;
import com.teltevan.solar.R;
import com.teltevan.solar.base.BaseDialogFrag;

public class PwdDialog extends BaseDialogFrag implements View.OnClickListener {

    private EditText mEtPwd;
    private ToggleButton mTbEye;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mViewId = bundle.getInt(BUNDLE_VIEW_ID);
            mDefValue = bundle.getString(BUNDLE_DEF_VALUE);
            mOnResultListner = (OnResultListner) bundle.getSerializable(BUNDLE_RESULT);
        }
    }

    @Override
    protected View onSubCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pwd, container, false);
        // bindEvents runs after onCreate has set mDefValue, so the prefill uses the value given to
        // show.
        bindEvents(view);
        return view;
    }

    @Override
    protected void onSubViewCreated(View view, Bundle savedInstanceState) {
        // A transparent background, with no cancel by back key or outside touch, leaves cancel and
        // confirm as the only ways to close the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void bindEvents(View view) {
        mEtPwd = view.findViewById(R.id.et_pwd);
        // The filter is installed before setText, so a default longer than six characters is cut
        // to six; a null default leaves the field empty.
        mEtPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        if (mDefValue != null) {
            mEtPwd.setText(mDefValue);
        }
        textInEnd(mEtPwd);
        mTbEye = view.findViewById(R.id.tb_eye);
        mTbEye.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                String pwd = mEtPwd.getText().toString().trim();
                // Anything not exactly six characters after trimming shows the error and keeps the
                // dialog open. For example, "12 34 " trims to "12 34", which has only five
                // characters.
                if (pwd.length() != 6) {
                    textInEnd(mEtPwd);
                    Toast.makeText(getActivity(), AppContext.getInstance().getString(R.string.m_pwd_error), Toast.LENGTH_LONG).show();
                    return;
                }
                // On success the listener gets the view id and the password. The dialog is
                // dismissed only when a listener exists.
                if (mOnResultListner != null) {
                    mOnResultListner.onResult(mViewId, pwd);
                    dismiss();
                }
                break;
            case R.id.tb_eye:
                // A field showing plain text becomes masked; any other state, including the
                // initial one, becomes visible.
                if (mEtPwd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                textInEnd(mEtPwd);
                break;
        }
    }

    /**
     * The fragment tag is the view id as a string.
     */
    public static void show(FragmentActivity activity, int viewId, String value, OnResultListner listner) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_VIEW_ID, viewId);
        bundle.putString(BUNDLE_DEF_VALUE, value);
        bundle.putSerializable(BUNDLE_RESULT, listner);
        PwdDialog dialog = new PwdDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), String.valueOf(viewId));
    }

}
