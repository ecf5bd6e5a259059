/*
 * Offers three import sources in a full-width dialog anchored to the bottom of the screen. The
 * iv_wechat and iv_qq buttons open a txt-only file picker in the folders FileUtil gives for
 * IMPORT_WECHAT and IMPORT_QQ, and ivFile parses text returned by FileUtil.clipToStr. Data from
 * either source must have the expected number of entries before it is posted as an
 * ImportE2promEvent on the default EventBus, so results reach event subscribers rather than a
 * listener. The dialog closes right after each choice, while the picker callback runs later, which
 * is why it uses the activity saved in onActivityCreated.
 */
package com.teltevan.solar.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.qqtheme.framework.picker.FilePicker;

import com.teltevan.solar.AppContext;
import com.teltevan.solar.R;
import com.teltevan.solar.base.BaseDialogFrag;
import com.teltevan.solar.event.ImportE2promEvent;
import com.teltevan.solar.utils.Constant;
import com.teltevan.solar.utils.FileUtil;
import com.lordetor.rmremote.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class OnlineE2promImportDialog extends BaseDialogFrag implements View.OnClickListener {

    /**
     * Saved in onActivityCreated for the picker callback's toast. That callback can fire after
     * this dialog has been dismissed and detached, when getActivity would no longer give the
     * activity.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is fixed. Unlike the other dialogs, this one reads no layout id, view id or
        // listener from arguments.
        final View view = inflater.inflate( R.layout.dialog_data_import, container, false );
        initViews( view );
        return view;
    }


    private void initViews( View view ) {
        TextView tvTitle = view.findViewById( R.id.tvTitle);
        tvTitle.setText( getActivity().getString( R.string.f_import_file ) );
        view.findViewById( R.id.iv_wechat ).setOnClickListener( this );
        view.findViewById( R.id.iv_qq ).setOnClickListener( this );
        view.findViewById( R.id.ivFile ).setOnClickListener( this );
        view.findViewById( R.id.btn_cancel ).setOnClickListener( this );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Anchors the window to the bottom, stretches it to full width with height fitted to its
        // content, and applies the menu animation style.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onSubCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onClick(View v) {

        // A new picker is built on every click, cancel included, but only the iv_wechat and iv_qq
        // branches show it.
        FilePicker picker = new FilePicker(getActivity(), FilePicker.Mode.File);

        picker.setShowHideDir(false);
        picker.setAllowExtensions(new String[] {"txt"});

        picker.setOnFilePickListener(new FilePicker.OnFilePickListener() {
            @Override
            public void onFilePicked(String currentPath) {
                // A picked file is accepted only if it parses to exactly 129 entries. A null
                // result or any other count shows a read-failure toast instead of posting the
                // event.
                SparseArray<String> data = FileUtil.readDataFromStorage(currentPath);
                if (data == null || data.size() != 129) {
                    Toast.makeText( mActivity, AppContext.getInstance().getString( R.string.m_read_failure ), Toast.LENGTH_SHORT).show();
                } else {
                    EventBus.getDefault().post(new ImportE2promEvent(data));
                }
            }
        });
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.ivFile: {
                boolean result = true;
                // ivFile takes text from FileUtil.clipToStr instead of a file. It must be
                // non-empty and parse to RX_PAGE_CNT + 1 entries, a size taken from Constant
                // rather than the literal used in the picker callback.
                StringBuffer data = FileUtil.clipToStr(getActivity());
                if(data != null && data.length() > 0) {
                    SparseArray<String> e2pdata = FileUtil.readDataFromImport(data);
                    if (e2pdata != null && e2pdata.size() == Constant.Companion.getRX_PAGE_CNT() + 1) {
                        EventBus.getDefault().post(new ImportE2promEvent(e2pdata));

                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                // A failure shows a message through the BaseActivity host, while a success is
                // reported only to event subscribers. The dialog closes in both cases.
                if( !result ) {
                    ((BaseActivity) getActivity()).showMesssage(getString(R.string.m_import_failure));
                }
                this.dismiss();
                break;
            }
            case R.id.iv_wechat:
                // The picker opens in the folder FileUtil gives, and this dialog closes at once.
                // The picked file is handled later by the listener set above.
                picker.setFilePath(FileUtil.getFilePath(FileUtil.IMPORT_WECHAT));
                picker.showAtBottom();
                this.dismiss();
                break;
            case R.id.iv_qq:
                picker.setFilePath(FileUtil.getFilePath(FileUtil.IMPORT_QQ));
                picker.showAtBottom();
                this.dismiss();
                break;
        }
    }

    /**
     * Shows the dialog with an empty argument bundle under the fixed tag "FileImportDialog".
     */
    public static void show( FragmentActivity activity ) {
        Bundle args = new Bundle();
        OnlineE2promImportDialog fragment = new OnlineE2promImportDialog();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "FileImportDialog" );
    }

}
