package com.teltevan.solar.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltevan.solar.R;
import com.teltevan.solar.base.BaseDialogFrag;

/**
 * Warning dialog: shows a message (e.g. which two parameters break their required difference)
 * and closes on confirm. With a listener, confirm also reports the message under the view id.
 * The layout must contain tvMessage, btn_confirm and btn_cancel.
 */
public class AlertDialog extends BaseDialogFrag implements View.OnClickListener {

    private String mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title and a transparent window come from the style: the dialog already has its
        // content when onViewCreated runs, too late for requestWindowFeature.
        setStyle(STYLE_NO_TITLE, R.style.fragment_dialog);
        Bundle args = getArguments();
        if (args != null) {
            mViewId = args.getInt(BUNDLE_VIEW_ID);
            mLayoutId = args.getInt(BUNDLE_LAYOUT_ID);
            mContent = args.getString(BUNDLE_CONTENT);
            mOnResultListner = (OnResultListner) args.get(BUNDLE_RESULT);
        }
    }

    @Override
    protected View onSubCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(mLayoutId, container, false);
        final TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(mContent);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    protected void onSubViewCreated(View view, Bundle savedInstanceState) {
        //点击空白处不取消
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm && mOnResultListner != null) {
            mOnResultListner.onResult(mViewId, mContent);
        }
        dismiss();
    }

    /**
     * viewId names the field the warning is about and is also the fragment tag.
     */
    public static void show(FragmentActivity activity, int viewId, int layoutId, String msg,
                            BaseDialogFrag.OnResultListner onResultListner) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_VIEW_ID, viewId);
        args.putInt(BUNDLE_LAYOUT_ID, layoutId);
        args.putString(BUNDLE_CONTENT, msg);
        args.putSerializable(BUNDLE_RESULT, onResultListner);
        AlertDialog fragment = new AlertDialog();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), String.valueOf(viewId));
    }
}
