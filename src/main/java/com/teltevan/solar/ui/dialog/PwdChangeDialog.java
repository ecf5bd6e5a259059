/*
 * Shows a dialog that asks for an old and a new password of exactly six characters and hands both
 * to a listener as one comma-joined string. The static show method packs the view id, a default
 * value and the listener into the fragment arguments. onCreate copies them back into the inherited
 * fields before the view is built, so bindEvents can prefill both fields. Each field has its own
 * eye toggle that flips its masking, and only the cancel or confirm button can close the dialog.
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

public class PwdChangeDialog extends BaseDialogFrag implements View.OnClickListener {

    /**
     * Old password field; filled in bindEvents and read on confirm.
     */
    private EditText mEtPwdOld;
    private EditText mEtPwdNew;
    private ToggleButton mTbEyeOld;
    private ToggleButton mTbEyeNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mViewId = bundle.getInt(BUNDLE_VIEW_ID);
            mDefValue = bundle.getString(BUNDLE_DEF_VALUE);
            // The listener comes back from the arguments as a Serializable, so whatever implements
            // OnResultListner has to be storable in a Bundle.
            mOnResultListner = (OnResultListner) bundle.getSerializable(BUNDLE_RESULT);
        }
    }

    @Override
    protected View onSubCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindEvents runs here, after onCreate has read mDefValue, so the prefill sees the value
        // passed to show.
        View view = inflater.inflate(R.layout.dialog_pwd_change, container, false);
        bindEvents(view);
        return view;
    }

    @Override
    protected void onSubViewCreated(View view, Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout draw its own shape. With cancel
        // and outside touch turned off, the two buttons are the only ways out.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void bindEvents(View view) {
        mEtPwdOld = view.findViewById(R.id.etPwdOld);
        // The length filter is set before setText, so a default value longer than six characters
        // is cut to its first six as it is filled in.
        mEtPwdOld.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        if (mDefValue != null) {
            mEtPwdOld.setText(mDefValue);
        }
        mEtPwdNew = view.findViewById(R.id.etPwdNew);
        mEtPwdNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Both fields receive the same default value.
        if (mDefValue != null) {
            mEtPwdNew.setText(mDefValue);
        }
        textInEnd(mEtPwdOld);
        textInEnd(mEtPwdNew);

        mTbEyeOld = view.findViewById(R.id.tbEyeOld);
        mTbEyeOld.setOnClickListener(this);
        mTbEyeNew = view.findViewById(R.id.tbEyeNew);
        mTbEyeNew.setOnClickListener(this);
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
                // The filter already caps input at six characters, so this check rejects shorter
                // entries and entries that lose spaces when trimmed. For example, "12345" or "1234
                // " shows the error toast and keeps the dialog open.
                String oldPwd = mEtPwdOld.getText().toString().trim();
                if (oldPwd.length() != 6) {
                    Toast.makeText(getActivity(), AppContext.getInstance().getString(R.string.m_pwd_error), Toast.LENGTH_LONG).show();
                    return;
                }
                textInEnd(mEtPwdOld);
                String newPwd = mEtPwdNew.getText().toString().trim();
                if (newPwd.length() != 6) {
                    Toast.makeText(getActivity(), AppContext.getInstance().getString(R.string.m_pwd_error), Toast.LENGTH_LONG).show();
                    return;
                }
                textInEnd(mEtPwdNew);
                // The result is the two trimmed values joined by a comma: old "123456" and new
                // "654321" give "123456,654321". With no listener, the dialog stays open.
                if (mOnResultListner != null) {
                    mOnResultListner.onResult(mViewId, oldPwd + "," + newPwd);
                    dismiss();
                }
                break;
            case R.id.tbEyeNew:
                // Text is visible while HideReturnsTransformationMethod is set, and that state
                // switches back to masked. Any other state, including the layout's starting one,
                // switches to visible.
                if (mEtPwdNew.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mEtPwdNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mEtPwdNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                textInEnd(mEtPwdNew);
                break;
            case R.id.tbEyeOld:
                if (mEtPwdOld.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mEtPwdOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mEtPwdOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                textInEnd(mEtPwdOld);
                break;
        }
    }

    /**
     * The view id is passed back with the result and is also used as the fragment tag, so two
     * dialogs opened with the same id share a tag.
     */
    public static void show(FragmentActivity activity, int viewId, String value, OnResultListner listner) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_VIEW_ID, viewId);
        bundle.putString(BUNDLE_DEF_VALUE, value);
        bundle.putSerializable(BUNDLE_RESULT, listner);
        PwdChangeDialog dialog = new PwdChangeDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), String.valueOf(viewId));
    }

}
