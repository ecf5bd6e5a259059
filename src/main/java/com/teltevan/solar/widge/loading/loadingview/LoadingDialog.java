package com.teltevan.solar.widge.loading.loadingview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.teltevan.solar.R;

/**
 * Loading overlay: a spinning ring with a text under it, over a dimmed screen. The setters
 * return the dialog so they can be chained before show(); close() hides it again.
 */
public class LoadingDialog {

    /** Turning speed of the ring: SPEED_ONE one turn per 1.2 s, SPEED_TWO one per 0.8 s. */
    public enum Speed {
        SPEED_ONE, SPEED_TWO
    }

    /** The ring (style 0) is the only style there is. */
    public static final int STYLE_RING = 0;

    private final Dialog mDialog;
    private final TextView mTvText;
    private final ObjectAnimator mAnimator;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_loading);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCanceledOnTouchOutside(false);
        mTvText = mDialog.findViewById(R.id.tvLoadingText);
        View ring = mDialog.findViewById(R.id.ivLoading);
        mAnimator = ObjectAnimator.ofFloat(ring, "rotation", 0f, 360f);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setDuration(1200);
        // Also stops the ring when back closes the dialog.
        mDialog.setOnDismissListener(dialog -> mAnimator.cancel());
    }

    /** A null or empty text hides the text line. */
    public LoadingDialog setLoadingText(String text) {
        mTvText.setText(text);
        mTvText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    /** true: the back key does not close the dialog. */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        mDialog.setCancelable(!interceptBack);
        return this;
    }

    public LoadingDialog setLoadSpeed(Speed speed) {
        mAnimator.setDuration(speed == Speed.SPEED_TWO ? 800 : 1200);
        return this;
    }

    /** Every style is drawn as STYLE_RING. */
    public LoadingDialog setLoadStyle(int style) {
        return this;
    }

    public void show() {
        mDialog.show();
        mAnimator.start();
    }

    public void close() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
