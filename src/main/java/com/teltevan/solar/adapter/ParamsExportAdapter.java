/*
 * Lists device EEPROM records showing number, name with MAC, and pages received against the
 * expected page count, with a checkbox per row that acts as a single choice. Each bound row's
 * checkbox is remembered by position. A click unchecks every remembered box and record, then
 * applies the clicked state to its own row, and getDevInfo reads back the first checked record.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;

import com.teltevan.solar.R;
import com.teltevan.solar.bean.DevEeprom;
import com.teltevan.solar.bean.ViewHolder;
import com.teltevan.solar.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class ParamsExportAdapter extends CommonAdapter<DevEeprom> {
    /**
     * Checkbox views keyed by adapter position, replaced whenever a row is bound again.
     */
    private SparseArray<CheckBox> mCheckBoxes = new SparseArray<>();

    public ParamsExportAdapter(Context context, List<DevEeprom> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * Returns name, MAC and EEPROM array of the first checked record, in that order, or an empty
     * list when none is checked.
     */
    public List<Object> getDevInfo() {
        List<Object> devInfo = new ArrayList<>();

        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).isChecked()) {
                devInfo.add(mDatas.get(i).getDevName());
                devInfo.add(mDatas.get(i).getDevMac());
                devInfo.add(mDatas.get(i).getDevEepromArr());
                break;
            }
        }
        return devInfo;
    }

    @Override
    protected void setItemData(ViewHolder viewHolder, final DevEeprom item) {
        viewHolder.setTextView(R.id.tvNo, String.valueOf(item.getNo()));
        viewHolder.setTextView(com.lordetor.eta.R.id.tvName, item.getDevName() + "\n" + item.getDevMac());
        // Shows received pages over the expected total, e.g. "12/" followed by RX_PAGE_CNT.
        viewHolder.setTextView(R.id.tvPageCnt, item.getPageCnt() + "/" + Constant.Companion.getRX_PAGE_CNT());
        final int pos = viewHolder.getPosition();
        CheckBox checkBox = viewHolder.getView(R.id.cbSelect);
        mCheckBoxes.put(pos, checkBox);
        // Reset first because a reused view may still be checked from another record.
        checkBox.setChecked(false);
        if (mDatas.get(pos).isChecked()) {
            checkBox.setChecked(true);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                for (int i = 0; i < mCheckBoxes.size(); i++) {
                    mCheckBoxes.valueAt(i).setChecked(false);
                    mDatas.get(i).setChecked(false);
                }
                // The clicked box's new state is applied only after the clearing loop, so at most
                // one record ends up checked.
                mCheckBoxes.get(pos).setChecked(isChecked);
                mDatas.get(pos).setChecked(isChecked);
            }
        });
    }
}
