/*
 * Lists parameter files by number and name, with a checkbox per row that acts as a single choice.
 * Rows remember their checkbox by position, a click clears every remembered box and record before
 * applying the clicked state to its own row, and getFilePath returns the chosen file.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;

import com.teltevan.solar.R;
import com.teltevan.solar.bean.FileParams;
import com.teltevan.solar.bean.ViewHolder;

import java.util.List;

public class ParamsReadAdapter extends CommonAdapter<FileParams> {
    private SparseArray<CheckBox> mCheckBoxes = new SparseArray<>();

    public ParamsReadAdapter(Context context, List<FileParams> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * Returns the path of the first checked file, or an empty string when none is checked.
     */
    public String getFilePath() {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).isChecked()) {
                return mDatas.get(i).getFilePath();
            }
        }

        return "";
    }

    @Override
    protected void setItemData(ViewHolder viewHolder, final FileParams item) {
        viewHolder.setTextView(com.teltevan.solar.R.id.tvFileNo, String.valueOf(item.getFileNo()));
        viewHolder.setTextView(com.teltevan.solar.R.id.tvFileName, item.getFileName());
        final int pos = viewHolder.getPosition();
        CheckBox checkBox = viewHolder.getView(com.teltevan.solar.R.id.cbSelect);
        mCheckBoxes.put(pos, checkBox);
        // Reset first because a recycled row may still show another file's check state.
        checkBox.setChecked(false);
        if (mDatas.get(pos).isChecked()) {
            checkBox.setChecked(true);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                // Unchecks the remembered boxes and the matching records before the clicked row
                // takes its new state, keeping at most one checked.
                for (int i = 0; i < mCheckBoxes.size(); i++) {
                    mCheckBoxes.valueAt(i).setChecked(false);
                    mDatas.get(i).setChecked(false);
                }
                mCheckBoxes.get(pos).setChecked(isChecked);
                mDatas.get(pos).setChecked(isChecked);
            }
        });
    }
}
