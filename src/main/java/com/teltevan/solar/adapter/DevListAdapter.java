/*
 * RecyclerView adapter for device-list rows inflated from item_device_list, forwarding row taps to
 * mOnItemClickListener with the bound position. A main-thread Handler rewrites every TextView in
 * mRssiMap with its stored string. Each message schedules the next one a second later, so
 * startHandler starts a repeating loop that runs until stopHandler clears the queue. selectAll
 * only triggers a full rebind.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.teltevan.solar.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DevListAdapter extends RecyclerViewBaseAdapter {

    private boolean mIsAllSelected;
    private SparseArray<BleDevice> mDevSelect = new SparseArray<>();
    /**
     * Maps each label view to the text the handler writes into it on every tick.
     */
    private Map<TextView, String> mRssiMap = new HashMap<>();

    public DevListAdapter(Context context) {
        super(context);
    }

    public void selectAll() {
        notifyDataSetChanged();
    }

    @Override
    public void addDevice(BleDevice dev) {
    }

    @Override
    protected View onCreateSubViewHolder(ViewGroup parent, int viewType) {
        return View.inflate(parent.getContext(), R.layout.item_device_list, null);
    }

    // Refreshes the RSSI labels once per second
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the setText calls here are made on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Iterator<Map.Entry<TextView, String>> iterator = mRssiMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<TextView, String> entry = iterator.next();
            	entry.getKey().setText(entry.getValue());
            }
            // Re-posting at the end keeps the loop alive. Every startHandler call starts a
            // separate chain, so two calls without a stopHandler between them update the labels
            // twice per second.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    public void startHandler() {
        mHandler.sendEmptyMessage(0);
    }

    public void stopHandler() {
        // A null token removes every pending message, ending the loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSubBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The click listener is recreated on each bind and captures the position as of that bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until an item click listener has been set.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(viewHolder.itemView, pos);
                }
            }
        });
        viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
