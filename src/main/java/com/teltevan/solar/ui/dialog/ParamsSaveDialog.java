/*
 * Collects a name for saving the current parameters and returns it, with the caller's view id,
 * through an OnResultListner. The name is a timestamp, optionally followed by a user-typed suffix.
 * Arguments set in show() carry the id and listener into onSubCreate. bindEvents wires the form
 * and lists what is already stored under "params" so the user can see existing saves. onClick
 * produces the name and closes the dialog. No file is written here; the listener decides what to
 * do with the name. The dialog ignores back presses and outside touches, leaving confirm and
 * cancel as the only exits.
 */
package com.teltevan.solar.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.teltevan.solar.R;
import com.teltevan.solar.adapter.ParamsSaveAdapter;
import com.teltevan.solar.base.BaseDialogFrag;
import com.teltevan.solar.bean.FileParams;
import com.teltevan.solar.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ParamsSaveDialog extends BaseDialogFrag implements
        View.OnClickListener {

    private LinearLayout mllList;
    private ListView mListView;
    private ParamsSaveAdapter mParamsSaveAdapter;
    private TextView mTvFileFlag;
    private Switch mSwitchFileFlag;
    private EditText mEtValue;

    private String mDefValue;
    private String mUnit;

    private String mMin;
    private String mMax;
    private int mDigit;

    private List<FileParams> mFileParams = new ArrayList<>();

    /**
     * Checking the switch enables the name field, applies textInEnd and focuses it. Unchecking
     * disables the field and restores the automatic-name label.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean fileFlag) {
            if (fileFlag) {
                mTvFileFlag.setText(context.getString(R.string.f_manual_file_name));
                mEtValue.setEnabled(true);
                textInEnd(mEtValue);
                showSoftInputFromWindow(getActivity(), mEtValue);
            } else {
                mTvFileFlag.setText(context.getString(R.string.f_auto_file_name));
                mEtValue.setEnabled(false);
            }
        }
    };

    @Override
    protected void onSubCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Both fields come from BaseDialogFrag; when no arguments are present they are left as
            // the base class has them.
            mViewId = arguments.getInt(PARAM_ID);
            mOnResultListner = (BaseDialogFrag.OnResultListner) arguments.get(BUNDLE_RESULT);
        }
    }

    @Override
    protected View onSubCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_params_save, container, false);
        bindEvents(view);
        return view;
    }

    @Override
    protected void onSubViewCreated(View view, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Clears the window background so the layout's own drawing is all that shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void bindEvents(final View view) {
        mllList = view.findViewById(R.id.llList);
        mTvFileFlag = view.findViewById(R.id.tvFileFlag);
        mSwitchFileFlag = view.findViewById(R.id.switchFileFlag);
        mEtValue = view.findViewById(R.id.etValue);
        // Manual entry is off until the switch is checked.
        mEtValue.setEnabled(false);
        mListView = view.findViewById(R.id.listView);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // 初始设置列表不显示
        mllList.setVisibility(View.GONE);
        // The last separator-delimited segment of each stored path becomes the display name and
        // the path is kept for the adapter; "x/params/b.txt" shows as "b.txt". Numbers start at 1
        // in storage order.
        List<String> fileList = FileUtil.readFileListFromStorage("params");
        if (fileList != null) {
            for (int i = 0; i < fileList.size(); i++) {
                String pathName = fileList.get(i);
                String fileName = null;
                String[] ss = fileList.get(i).split(File.separator);
                if (ss.length > 0) {
                    fileName = ss[ss.length - 1];
                }
                FileParams fileParams = new FileParams(i + 1, fileName, pathName);
                mFileParams.add(fileParams);
            }
            // 将列表倒序控示在前面
            Collections.reverse(mFileParams);
            // Reversal puts the last stored entry on top while keeping its number, so four files
            // show as 4, 3, 2, 1. A null or empty list keeps the section hidden, but the adapter
            // is still set.
            if (fileList.size() > 0) {
                mllList.setVisibility(View.VISIBLE);
            }
        }
        mParamsSaveAdapter = new ParamsSaveAdapter(context, mFileParams, R.layout.item_params_save);
        mListView.setAdapter(mParamsSaveAdapter);
        // The switch listener is registered only after both views it touches are bound.
        mSwitchFileFlag.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Builds a timestamp from the current local time, with fields separated by "-" and
                // not zero-padded. Calendar months count from 0, so 1 is added: second 5 prints as
                // "5", and December as 12.
                Calendar calendar = Calendar.getInstance();
                StringBuffer sb = new StringBuffer();
                sb.append(calendar.get(Calendar.YEAR)).append("-");
                sb.append(calendar.get(Calendar.MONTH) + 1).append("-");
                sb.append(calendar.get(Calendar.DAY_OF_MONTH)).append("-");
                sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append("-");
                sb.append(calendar.get(Calendar.MINUTE)).append("-");
                sb.append(calendar.get(Calendar.SECOND));
                String fileName = sb.toString();
                // Automatic naming passes the timestamp unchanged.
                if (!mSwitchFileFlag.isChecked()) {
                    if (mOnResultListner != null) {
                        mOnResultListner.onResult(mViewId, fileName);
                    }
                } else {
                    // The typed suffix is trimmed. An empty result triggers a toast and an early
                    // return that skips dismiss(); a value such as "night" is appended as
                    // "timestamp-night".
                    String s = mEtValue.getText().toString().trim();
                    if (s.length() == 0) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.m_file_name_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mOnResultListner != null) {
                        mOnResultListner.onResult(mViewId, fileName + "-" + s);
                    }
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Only focus is handled: the field becomes focusable in touch mode and requests focus.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public static void show(FragmentActivity activity, int viewId, BaseDialogFrag.OnResultListner onResultListner) {
        Bundle args = new Bundle();
        args.putInt(PARAM_ID, viewId);
        // The listener is stored as a Serializable argument, which onSubCreate reads back with a
        // cast.
        args.putSerializable(BUNDLE_RESULT, onResultListner);
        ParamsSaveDialog fragment = new ParamsSaveDialog();
        fragment.setArguments(args);
        // Tagged with the simple class name.
        fragment.show(activity.getSupportFragmentManager(),
                fragment.getClass().getSimpleName());
    }
}
