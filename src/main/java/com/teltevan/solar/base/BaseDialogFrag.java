/*
 * Base DialogFragment that turns each lifecycle callback into an onSub hook, and only
 * onSubCreateView must be written by subclasses. The order is onCreate, which sets the no-title
 * style before onSubCreate, then onSubCreateView, onSubViewCreated and onSubActivityCreated, and
 * initDestroy comes after super.onDestroy. It also defines the Bundle keys that subclasses use for
 * their arguments, and a Serializable result listener.
 */
package com.teltevan.solar.base;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.teltevan.solar.AppContext;

import java.io.Serializable;

public abstract class BaseDialogFrag extends DialogFragment {
    protected static final String PARAM_ID = "param_id";
    protected int mLayoutId;
    protected int mViewId;

    protected static final String BUNDLE_LAYOUT_ID = "layout_id";
    protected static final String BUNDLE_VIEW_ID = "view_id";
    protected static final String BUNDLE_DEF_VALUE = "def_value";
    protected static final String BUNDLE_CONTENT = "content";
    protected static final String BUNDLE_OBJECT = "object";
    protected static final String BUNDLE_RESULT = "result";

    protected OnResultListner mOnResultListner;
    protected String mDefValue;

    /**
     * Set when the field is first created, so it is the app-wide context from AppContext and not
     * the host activity. showToast uses getActivity() instead, and that returns null while the
     * fragment is detached.
     */
    protected Context context = AppContext.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Dialog的标题: asked for before the dialog gets its content view, which it gets ahead of onViewCreated
        setStyle(STYLE_NO_TITLE, getTheme());
        // The hook runs after setStyle, so a subclass can still change the style or theme in it.
        onSubCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onSubCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onSubViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onSubActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the framework teardown, so subclasses release their own resources last.
        initDestroy();
    }

    protected void onSubCreate(Bundle savedInstanceState) {

    }

    protected abstract View onSubCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onSubViewCreated(View view, Bundle savedInstanceState) {

    }

    protected void onSubActivityCreated(Bundle savedInstanceState) {

    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void initDestroy() {

    }

    /**
     * Puts the cursor after the last character. For example, with "123" the selection is set to 3.
     * The cast works because an EditText's text is an Editable, which is Spannable, and empty text
     * puts the cursor at 0.
     */
    protected void textInEnd(EditText editText) {
        CharSequence text = editText.getText();
        if (text != null) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * It extends Serializable so an implementation can be put in a Bundle as a Serializable value,
     * which works only if the implementing object's fields can be serialized too.
     */
    public interface OnResultListner extends Serializable{
        void onResult(int requestCode, String result);
    }
}
