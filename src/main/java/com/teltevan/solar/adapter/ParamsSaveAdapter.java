/*
 * Binds each FileParams item to a list row through CommonAdapter, showing the file number as text
 * in tvFileNo and the file name in tvFileName.
 */
package com.teltevan.solar.adapter;

import android.content.Context;

import com.teltevan.solar.R;
import com.teltevan.solar.bean.FileParams;
import com.teltevan.solar.bean.ViewHolder;

import java.util.List;

public class ParamsSaveAdapter extends CommonAdapter<FileParams> {
    public ParamsSaveAdapter(Context context, List<FileParams> datas, int resId) {
        super(context, datas, resId);
    }

    @Override
    protected void setItemData(ViewHolder holder, FileParams fileParams) {
        // The int number is turned into a String first, so the text setter gets text and not a
        // resource id.
        holder.setTextView(R.id.tvFileNo, String.valueOf(fileParams.getFileNo()));
        holder.setTextView(R.id.tvFileName, fileParams.getFileName());
    }
}
