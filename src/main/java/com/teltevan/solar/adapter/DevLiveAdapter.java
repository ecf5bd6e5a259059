/*
 * RecyclerView adapter for live-device rows inflated from item_dev_live. selectAll sets the
 * all-selected flag and rebinds every row. getSelecteds returns a fresh empty SparseArray on each
 * call. Row taps get a listener that does nothing.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.teltevan.solar.R;
import com.teltevan.solar.bean.DevBatch;

public class DevLiveAdapter extends RecyclerViewBaseAdapter {

    private SparseArray<BleDevice> mSelecteds = new SparseArray<>();
    private boolean mIsAllSelected;

    public DevLiveAdapter(Context context) {
        super(context);
    }

    public void selectAll() {
        // Nothing shown here ever sets the flag back to false.
        mIsAllSelected = true;
        notifyDataSetChanged();
    }

    public SparseArray<DevBatch> getSelecteds() {
        // A new empty array on every call, so callers see no entries and anything they add is not
        // kept.
        return new SparseArray<>();
    }

    @Override
    public void addDevice(BleDevice dev) {
    }

    @Override
    protected View onCreateSubViewHolder(ViewGroup parent, int viewType) {
        return View.inflate(parent.getContext(), R.layout.item_dev_live, null);
    }

    @Override
    protected void onSubBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
