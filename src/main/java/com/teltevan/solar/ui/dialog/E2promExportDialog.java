package com.teltevan.solar.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmremote.base.BaseActivity;
import com.teltevan.solar.R;
import com.teltevan.solar.base.BaseDialogFrag;
import com.teltevan.solar.utils.FileUtil;
import com.teltevan.solar.utils.SlUtil;

import java.util.Calendar;

/**
 * Exports the device record read from the street light: every EEPROM page plus the live slot,
 * one per line, which is the format OnlineE2promImportDialog reads back. The record is saved to
 * the "export" folder and then handed on like an exported parameter file.
 */
public class E2promExportDialog {

    /**
     * Call only once all pages were received. The listener, if any, gets viewId and the path.
     */
    public static void show(FragmentActivity activity, int viewId, BaseDialogFrag.OnResultListner onResultListner) {
        String content = SlUtil.Companion.instance().handleEepromInfo();
        Calendar c = Calendar.getInstance();
        // Same unpadded y-m-d-h-m-s naming as the parameter exports, with the record marked.
        String fileName = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH)
                + "-" + c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE) + "-" + c.get(Calendar.SECOND)
                + "-e2prom.txt";
        String path = FileUtil.saveFileToStorage(fileName, content, "export");
        if (path == null) {
            ((BaseActivity) activity).showMesssage(activity.getString(R.string.m_save_failure));
            return;
        }
        FileExportDialog.show(activity, path, content);
        if (onResultListner != null) {
            onResultListner.onResult(viewId, path);
        }
    }
}
