// A stand-in for the AndroidPicker library, written for this app.
package cn.qqtheme.framework.picker;

public final class WheelPicker {
    private WheelPicker() {
    }

    public interface OnWheelListener<T> {
        /** Called with the selection when OK is pressed, while the picker is still showing. */
        void onSubmit(T result);
    }
}
