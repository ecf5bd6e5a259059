// A stand-in for the AndroidPicker library, written for this app.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel, or two linked wheels (the second wheel shows the list at the first wheel's index),
 * in a dialog at the bottom. OK hands the selected indexes to the listener.
 */
public class OptionPickerView {
    private final Activity activity;
    private List<String> firstOptions = new ArrayList<>();
    private List<? extends List<String>> secondOptions;
    private int firstIndex;
    private int secondIndex;
    private WheelPicker.OnWheelListener<int[]> onWheelListener;
    private Dialog dialog;

    public OptionPickerView(Activity activity) {
        this.activity = activity;
    }

    public void setOptions(List<String> options) {
        setOptions(options, null);
    }

    public void setOptions(List<String> firstOptions, List<? extends List<String>> secondOptions) {
        this.firstOptions = firstOptions;
        this.secondOptions = secondOptions;
    }

    public void setCurrentOptions(int firstIndex) {
        setCurrentOptions(firstIndex, 0);
    }

    public void setCurrentOptions(int firstIndex, int secondIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    public void setOnWheelListener(WheelPicker.OnWheelListener<int[]> onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showAtBottom() {
        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker first = addWheel(wheels, firstOptions, firstIndex);
        final NumberPicker second = secondOptions == null ? null
                : addWheel(wheels, secondOptions.get(first.getValue()), secondIndex);
        if (second != null) {
            first.setOnValueChangedListener((picker, oldVal, newVal) ->
                    setValues(second, secondOptions.get(newVal), second.getValue()));
        }

        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            int[] result = second == null ? new int[]{first.getValue()}
                    : new int[]{first.getValue(), second.getValue()};
            // Listeners check isShowing() to tell their pickers apart, so dismiss afterwards.
            if (onWheelListener != null) {
                onWheelListener.onSubmit(result);
            }
            dialog.dismiss();
        });

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(ok, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        content.addView(wheels);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private NumberPicker addWheel(LinearLayout parent, List<String> options, int index) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        setValues(wheel, options, index);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Shows options on the wheel and selects index, kept within the new range. */
    private static void setValues(NumberPicker wheel, List<String> options, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(options.size() - 1);
        wheel.setDisplayedValues(options.toArray(new String[0]));
        wheel.setValue(Math.max(0, Math.min(index, options.size() - 1)));
    }
}
