/*
 * Asks what name a parameter snapshot should be stored under. The user either accepts an automatic
 * timestamp or turns on a switch to add a typed suffix, and the chosen name goes back to the
 * caller through an OnResultListner together with the caller's view id. show() packs the view id
 * and listener into the arguments, and onSubCreate unpacks them. onSubCreateView builds the form
 * and lists files already stored under "params_co", and onClick assembles the name. The dialog
 * writes nothing itself; storing is up to the listener. Back presses and outside touches are
 * ignored, so only the two buttons close it.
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

public class ParamsSaveCoDialog extends BaseDialogFrag implements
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

    /**
     * Filled in bindEvents from the stored file paths; the adapter displays this same list
     * instance.
     */
    private List<FileParams> mFileParams = new ArrayList<>();

    /**
     * Switch on: the name field is enabled, passed to textInEnd and given focus. Switch off: the
     * field is locked again and the automatic name applies.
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
            // mViewId and mOnResultListner are inherited from BaseDialogFrag. Without arguments
            // they keep whatever the base class holds, and confirm then reports through that.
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
        // A transparent window background leaves only the layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void bindEvents(final View view) {
        mllList = view.findViewById(R.id.llList);
        mTvFileFlag = view.findViewById(R.id.tvFileFlag);
        mSwitchFileFlag = view.findViewById(R.id.switchFileFlag);
        mEtValue = view.findViewById(R.id.etValue);
        // The field stays disabled until the switch turns manual naming on.
        mEtValue.setEnabled(false);
        mListView = view.findViewById(R.id.listView);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // 初始设置列表不显示
        mllList.setVisibility(View.GONE);
        // Each stored path becomes a FileParams with a 1-based number and, as its name, the text
        // after the last separator; for example "dir/params_co/a.txt" gives "a.txt".
        List<String> fileList = FileUtil.readFileListFromStorage("params_co");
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
            // The list is reversed after numbering, so the numbers move with their entries: with
            // three files the list reads 3, 2, 1. On a null or empty list the section stays
            // hidden, although an adapter is still attached.
            if (fileList.size() > 0) {
                mllList.setVisibility(View.VISIBLE);
            }
        }
        mParamsSaveAdapter = new ParamsSaveAdapter(context, mFileParams, R.layout.item_params_save);
        mListView.setAdapter(mParamsSaveAdapter);
        // The switch listener is attached last, after mTvFileFlag and mEtValue are assigned,
        // because its callback uses both.
        mSwitchFileFlag.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The name is year-month-day-hour-minute-second joined by "-", with no zero
                // padding. MONTH is zero-based, hence the +1: January gives 1, and minute 7 gives
                // "7".
                Calendar calendar = Calendar.getInstance();
                StringBuffer sb = new StringBuffer();
                sb.append(calendar.get(Calendar.YEAR)).append("-");
                sb.append(calendar.get(Calendar.MONTH) + 1).append("-");
                sb.append(calendar.get(Calendar.DAY_OF_MONTH)).append("-");
                sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append("-");
                sb.append(calendar.get(Calendar.MINUTE)).append("-");
                sb.append(calendar.get(Calendar.SECOND));
                String fileName = sb.toString();
                // In automatic mode the listener receives the bare timestamp.
                if (!mSwitchFileFlag.isChecked()) {
                    if (mOnResultListner != null) {
                        mOnResultListner.onResult(mViewId, fileName);
                    }
                } else {
                    // Manual mode needs a non-blank suffix. Blank input shows a toast and returns
                    // before dismiss(), so the dialog stays open. Otherwise "timestamp-suffix" is
                    // sent; a suffix "test" yields a name ending in "-test".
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
     * Makes the field focusable, including in touch mode, and requests focus; this method does
     * nothing beyond that.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public static void show(FragmentActivity activity, int viewId, BaseDialogFrag.OnResultListner onResultListner) {
        Bundle args = new Bundle();
        args.putInt(PARAM_ID, viewId);
        // The listener travels inside the arguments through putSerializable and is cast back to
        // OnResultListner in onSubCreate.
        args.putSerializable(BUNDLE_RESULT, onResultListner);
        ParamsSaveCoDialog fragment = new ParamsSaveCoDialog();
        fragment.setArguments(args);
        // The tag is this class's simple name.
        fragment.show(activity.getSupportFragmentManager(),
                fragment.getClass().getSimpleName());
    }
}
