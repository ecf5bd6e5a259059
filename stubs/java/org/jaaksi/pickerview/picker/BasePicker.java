// A stand-in for the jaaksi pickerview library, written for this app.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BasePicker {
    private final LinearLayout view;

    protected BasePicker(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** The layout holding the picker's wheels. */
    public LinearLayout view() {
        return view;
    }

    /** Whether the current selection may be confirmed. */
    public boolean canSelected() {
        return true;
    }

    /** Called when the selection is confirmed. */
    public abstract void onConfirm();
}
