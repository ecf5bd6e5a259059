// A stand-in for the jaaksi pickerview library, written for this app.
package org.jaaksi.pickerview.dialog;

public interface OnPickerChooseListener {
    /** Returns false to keep the dialog open. */
    boolean onConfirm();

    void onCancel();
}
