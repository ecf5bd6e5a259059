/*
 * Shows a number entry dialog limited to a minimum and a maximum. Minus and plus buttons step the
 * value, and a confirm button checks and rounds it before reporting it. The static show method
 * packs the range, unit, decimal count, default text, layout and listener into the fragment
 * arguments. onCreate reads them back into fields, and bindEvents uses them to fill the title and
 * the field. Each button handler parses the current text of mEtValue again rather than keeping a
 * number, and mDigit picks whole, one-decimal or two-decimal stepping and formatting.
 */
package com.teltevan.solar.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.teltevan.solar.AppContext;
import com.teltevan.solar.R;
import com.teltevan.solar.base.BaseDialogFrag;

import java.util.Locale;

public class CommonDialog extends BaseDialogFrag implements View.OnClickListener {

    private static final  String TAG     = "dev";
    private static final String BUNDLE_MIN = "min";        // 最小值
    private static final String BUNDLE_MAX = "max";        // 最大值
    private static final String BUNDLE_UNIT = "unit";        // 单位
    private static final String BUNDLE_DIGIT = "digit";        // 小数位数
    private static final String BUNDLE_DEF_VALUE = "def_value";        // 默认值

    private String mMin;        // 相应索引处的最小值
    private String mMax;        // 相应索引处最大值
    private String mUnit;       // 相应索引处的单位
    private int mDigit;         // 相应索引处的小数点位数
    private String mDefValue;         // 显示默认值
    /**
     * Found in bindEvents. Every click handler reads and rewrites its text, so they depend on
     * bindEvents having run first.
     */
    private EditText mEtValue;

    /**
     * Restores what show wrote. Without arguments the fields stay null or zero, and an mDigit of 0
     * then means whole-number stepping.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        args = getArguments();
        if (args != null) {
            mViewId = args.getInt( BUNDLE_VIEW_ID );
            mLayoutId = args.getInt( BUNDLE_LAYOUT_ID );
            mMin = args.getString( BUNDLE_MIN );
            mMax = args.getString( BUNDLE_MAX );
            mUnit = args.getString( BUNDLE_UNIT );
            mDigit = args.getInt( BUNDLE_DIGIT );
            // show stored the listener as a Serializable, so it comes back through the untyped get
            // and is cast here.
            mOnResultListner = (OnResultListner) args.get( BUNDLE_RESULT );
            mDefValue = args.getString( BUNDLE_DEF_VALUE );
        }
    }

    @Override
    protected View onSubCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caller chooses the layout. It must contain tvTitle, etValue, btnMinus, btnPlus,
        // btn_confirm and btn_cancel, because bindEvents looks them up with no null checks.
        final View view = inflater.inflate( mLayoutId, container, false );
        bindEvents( view );
        return view;
    }

    @Override
    protected void onSubViewCreated(View view, Bundle savedInstanceState) {
        //背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //点击空白处不取消
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void bindEvents( View view ) {
        final TextView tvTitle = view.findViewById( R.id.tvTitle);
        mEtValue = view.findViewById( R.id.etValue);
        view.findViewById( R.id.btnMinus ).setOnClickListener( this );
        view.findViewById( R.id.btnPlus ).setOnClickListener( this );
        view.findViewById( R.id.btn_confirm ).setOnClickListener( this );
        view.findViewById( R.id.btn_cancel ).setOnClickListener( this );
        // The unit is appended to both ends. With min "0", max "10" and unit "V", the text after
        // the range label reads " : 0V - 10V".
        tvTitle.setText( AppContext.getInstance().getString( R.string.f_value_range ) + " : " + mMin + mUnit + " - " + mMax + mUnit );
        mEtValue.setText(mDefValue);
        textInEnd( mEtValue );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMinus:
                // An empty field is first filled with the minimum, so the parse below always has
                // text to work on.
                if(mEtValue.getText().toString().length() == 0 ) {
                    mEtValue.setText( mMin );
                }
                if (mDigit == 0) {
                    // With mDigit 0, mMin and mMax must hold whole-number text, because
                    // Integer.parseInt rejects text like "5.0"; the field's text is rounded.
                    int data = Math.round( Float.parseFloat(mEtValue.getText().toString() ) );
                    // At or below the minimum, or above the maximum, the field snaps to the
                    // minimum instead of stepping. With range 0 to 10, text 5 becomes 4, text 0
                    // stays 0 and text 12 becomes 0.
                    if( data <= Integer.parseInt( mMin ) ||  data > Integer.parseInt( mMax ) ) {
                        mEtValue.setText( mMin );
                        textInEnd( mEtValue );
                        return;
                    } else {
                        mEtValue.setText( String.format( "%d", data - 1 ) );
                    }
                } else if (mDigit == 1) {
                    float data = Float.parseFloat( mEtValue.getText().toString() );
                    if( data <= Float.parseFloat( mMin ) ||  data > Float.parseFloat( mMax ) ) {
                        mEtValue.setText( mMin );
                        textInEnd( mEtValue );
                        return;
                    } else {
                        // Formatting with Locale.ROOT keeps the decimal separator a dot, so
                        // Float.parseFloat can read the text back on the next click. For example,
                        // 2.5 steps to 2.4.
                        mEtValue.setText( String.format( Locale.ROOT, "%.1f", data - 0.1 ) );
                    }
                } else {
                    // Any mDigit other than 0 or 1 lands here and steps by hundredths. For
                    // example, 1.00 becomes 0.99.
                    float data = Float.parseFloat( mEtValue.getText().toString() );
                    if( data <= Float.parseFloat( mMin ) ||  data > Float.parseFloat( mMax ) ) {
                        mEtValue.setText( mMin );
                        textInEnd( mEtValue );
                        break;
                    } else {
                        mEtValue.setText( String.format( Locale.ROOT, "%.2f", data - 0.01 ) );
                    }
                }
                textInEnd( mEtValue );
                break;
            case R.id.btnPlus:
                // Plus starts an empty field from the maximum, mirroring minus.
                if (mEtValue.getText().toString().length() == 0) {
                    mEtValue.setText( mMax );
                }
                if( mDigit == 0 ) {
                    int data = Math.round( Float.parseFloat( mEtValue.getText().toString() ) );
                    // Mirror of the minus check. At or above the maximum, or below the minimum,
                    // the field snaps to the maximum. With range 0 to 10, text 3 becomes 4 and
                    // text 10 stays 10.
                    if( data < Integer.parseInt( mMin ) ||  data >= Integer.parseInt( mMax ) ) {
                        mEtValue.setText( mMax );
                        textInEnd( mEtValue );
                        return;
                    } else {
                        mEtValue.setText( String.format( "%d", ++data ) );
                    }
                } else if( mDigit == 1 ) {
                    float data = Float.parseFloat( mEtValue.getText().toString() );
                    if( data < Float.parseFloat( mMin ) ||  data >= Float.parseFloat( mMax ) ) {
                        mEtValue.setText( mMax );
                        textInEnd( mEtValue );
                        return;
                    } else {
                        mEtValue.setText( String.format( Locale.ROOT, "%.1f", data + 0.1 ) );
                    }
                } else if( mDigit == 2 ) {
                    float data = Float.parseFloat( mEtValue.getText().toString() );
                    if( data < Float.parseFloat( mMin ) ||  data >= Float.parseFloat( mMax ) ) {
                        mEtValue.setText( mMax );
                        textInEnd( mEtValue );
                        return;
                    } else {
                        // "%1.2f" gives the same two-decimal text as "%.2f". For example, 0.99
                        // steps to 1.00.
                        mEtValue.setText( String.format( Locale.ROOT, "%1.2f", data + 0.01 ) );
                    }

                }
                textInEnd( mEtValue );
                break;
            case R.id.btn_cancel:
                // Cancel closes the dialog without calling the listener.
                dismiss();
                break;
            case R.id.btn_confirm:
                // Only non-empty text is accepted. Empty text shows a toast and the dialog stays
                // open.
                if( mEtValue.getText().toString().length() > 0 ) {
                    float data = Float.parseFloat( mEtValue.getText().toString() );
                    // This check includes both ends, unlike the step checks. An out-of-range value
                    // is replaced by the default text, a toast is shown, and the dialog stays open
                    // for another try.
                    if(data < Float.parseFloat( mMin ) || data > Float.parseFloat( mMax ) ) {
                        mEtValue.setText( mDefValue );
                        textInEnd( mEtValue );
                        Toast.makeText( getActivity(), getActivity().getString( R.string.m_params_over_range ), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The accepted value is normalised to mDigit decimals before it is reported.
                    // Text 3.46 becomes "3" for mDigit 0, "3.5" for mDigit 1 and "3.46" otherwise.
                    if (mDigit == 0) {
                        mEtValue.setText( String.format( "%d", Math.round( Float.parseFloat(mEtValue.getText().toString() ) ) ) );
                    } else if (mDigit == 1) {
                        mEtValue.setText( String.format( Locale.ROOT, "%.1f",  Float.parseFloat(mEtValue.getText().toString() ) ) );
                    } else {
                        mEtValue.setText( String.format( Locale.ROOT, "%.2f", Float.parseFloat(mEtValue.getText().toString() ) ) );
                    }

                    // The listener gets the view id given to show along with the formatted text.
                    // The dialog closes whether or not a listener is set.
                    if( mOnResultListner != null ) {
                        mOnResultListner.onResult( mViewId, mEtValue.getText().toString() );

                    }
                    this.dismiss();

                } else {
                    Toast.makeText( getActivity(), getActivity().getString( R.string.m_data_can_not_be_empty), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * min and max must be numeric text, and whole numbers when digit is 0, because the click
     * handlers parse them on every press. The fragment tag is the view id as text, and the
     * listener travels in the arguments as a Serializable.
     */
    public static void show( FragmentActivity activity, int viewId, int layoutId, String min, String max, String defValue, String unit, int digit,
                             BaseDialogFrag.OnResultListner onResultListner ) {
        Bundle args = new Bundle();
        args.putInt( BUNDLE_VIEW_ID, viewId );
        args.putInt( BUNDLE_LAYOUT_ID, layoutId );
        args.putString( BUNDLE_MIN, min );
        args.putString( BUNDLE_MAX, max );
        args.putString( BUNDLE_DEF_VALUE, defValue );
        args.putString( BUNDLE_UNIT, unit );
        args.putInt( BUNDLE_DIGIT, digit );
        args.putSerializable( BUNDLE_RESULT, onResultListner );
        CommonDialog fragment = new CommonDialog();
        fragment.setArguments(args);

        fragment.show(activity.getSupportFragmentManager(), String.valueOf( viewId ) );
    }
}
