/*
 * Shows an import sheet with WeChat, QQ, clipboard and cancel buttons, and passes imported
 * parameter text to the rest of the app by posting an ImportParamsEvent on the default EventBus.
 * The WeChat and QQ buttons open a FilePicker limited to txt files and rooted at a folder supplied
 * by FileUtil, then close the sheet. The chosen file is read later, inside the picker callback.
 * The third button reads clipboard text straight away and closes the sheet only when some text was
 * found. The file callback runs after the dialog is gone, so it reports failure through the
 * activity captured in onActivityCreated.
 */
package com.teltevan.solar.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.qqtheme.framework.picker.FilePicker;

import com.teltevan.solar.R;
import com.teltevan.solar.base.BaseDialogFrag;
import com.teltevan.solar.event.ImportParamsEvent;
import com.teltevan.solar.utils.FileUtil;
import com.lordetor.rmremote.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class OnlineParamsImportDialog extends BaseDialogFrag implements
        View.OnClickListener {
    private Activity mActivity;

    public OnlineParamsImportDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This override never calls super, and onSubCreateView returns null, so the sheet's view
        // is built only here.
        View view = inflater.inflate(R.layout.dialog_data_import, container,
                false);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getActivity().getString(R.string.f_import_file));
        View btnWeChat = view.findViewById(R.id.iv_wechat);
        View btnQQ = view.findViewById(R.id.iv_qq);
        View btnFile = view.findViewById(R.id.ivFile);
        View btnCancel = view.findViewById(R.id.btn_cancel);
        // All four buttons share this fragment's onClick, which tells them apart by view id.
        btnWeChat.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnFile.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public View onSubCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Full width, content height and bottom gravity make the sheet span the bottom edge of the
        // screen and slide in with main_menu_animStyle.
        Window window = getDialog().getWindow();
        // 一定要设置Background，如果不设置，window属性设置无效
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The file-pick callback fires after dismiss(), when getActivity() returns null for the
        // detached fragment, so it uses this saved reference for its failure message.
        mActivity = getActivity();
    }

    @Override
    public void onClick(View v) {
        // A picker is built on every click, including cancel and clipboard; only the WeChat and QQ
        // branches show it. It lists only .txt files and skips hidden directories.
        FilePicker picker = new FilePicker(getActivity(), FilePicker.Mode.File);
        picker.setShowHideDir(false);
        picker.setAllowExtensions(new String[]{"txt"});
        picker.setOnFilePickListener(new FilePicker.OnFilePickListener() {
            @Override
            public void onFilePicked(String currentPath) {
                // Read and imported as the clipboard text is. This dialog is already dismissed,
                // so the activity kept in onActivityCreated shows the failure.
                String data = FileUtil.readFileFromStorage(currentPath);
                // An empty file counts as a failed import, just like empty clipboard text.
                if (data.length() > 0) {
                    EventBus.getDefault().post(new ImportParamsEvent(data));
                } else {
                    ((BaseActivity) mActivity).showMesssage(mActivity.getString(R.string.m_import_failure));
                }
            }
        });
        switch (v.getId()) {
            case R.id.iv_wechat:
                picker.setFilePath(FileUtil.getFilePath(FileUtil.IMPORT_WECHAT));
                // The picker is shown before dismiss(), so it stays on screen by itself while the
                // sheet closes; the selection then arrives through the listener above.
                picker.showAtBottom();
                dismiss();
                break;
            case R.id.iv_qq:
                picker.setFilePath(FileUtil.getFilePath(FileUtil.IMPORT_QQ));
                picker.showAtBottom();
                dismiss();
                break;
            case R.id.ivFile:
                // The ivFile button imports from the clipboard, not from a file. Non-empty text is
                // posted as-is and closes the sheet; null or empty text leaves the sheet open and
                // shows the failure message.
                StringBuffer data = FileUtil.clipToStr(getActivity());
                if (data != null && data.length() > 0) {
                    EventBus.getDefault().post(
                            new ImportParamsEvent(data.toString()));
                    dismiss();
                } else
                    ((BaseActivity) getActivity())
                            .showMesssage(getString(R.string.m_import_failure));
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public static void show(FragmentActivity activity) {
        // The argument bundle is empty; the tag "FileImportDialog" identifies this instance in the
        // fragment manager.
        Bundle args = new Bundle();
        OnlineParamsImportDialog fragment = new OnlineParamsImportDialog();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(),
                "FileImportDialog");
    }
}
