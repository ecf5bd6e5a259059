/*
 * Base RecyclerView adapter that leaves each row's layout and data to subclasses.
 * onCreateViewHolder takes the View a subclass builds and wraps it in the inner ViewHolder, which
 * looks up the device-row widgets once. onBindViewHolder passes the holder and position straight
 * to onSubBindViewHolder. Subclasses also store devices through addDevice, and clicks go to a
 * DevListAdapter.OnItemClickListener set from outside.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.teltevan.solar.R;

public abstract class RecyclerViewBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    /**
     * Stays null until setOnItemClickListener is called, so subclasses must check it before use.
     */
    protected DevListAdapter.OnItemClickListener mOnItemClickListener;

    public RecyclerViewBaseAdapter(Context context){
        mContext = context;
    }
    public void setOnItemClickListener(DevListAdapter.OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //用来加载item的layout也交给子类来做
        View view = onCreateSubViewHolder(parent, viewType); //将onCreateSubViewHolder返回的View包装成ViewHolder返回
        // Every row, whatever its viewType, is wrapped in the same inner ViewHolder type, so
        // subclasses can cast the holder they get in onSubBindViewHolder to it.
        return new ViewHolder(view);
    }

    /**
     * 由子类创建item的View，再由父类包装成ViewHolder
     */
    protected abstract View onCreateSubViewHolder(@NonNull ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        //绑定数据交给子类来做
        onSubBindViewHolder(holder,i);
    }

    protected abstract void onSubBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i);

    @Override
    public int getItemCount() {
        // Returns 0 unless a subclass overrides it, and RecyclerView shows no rows when the count
        // is 0.
        return 0;
    }

    /**
     * Does nothing here; a subclass that keeps its own list overrides it to empty that list.
     */
    public void clear(){

    }

    /**
     * Each widget is found once, when the holder is built. A field whose id is not in the row
     * layout stays null, because findViewById returns null for it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        protected CheckBox cbSelect;
        ImageView iv_dev_icon,ivArrow;
        TextView tv_dev_name;
        TextView tv_dev_mac;
        TextView tv_dev_rssi;
        public ViewHolder(View view){
            super(view);
            iv_dev_icon = view.findViewById(R.id.ivDevIcon);
            tv_dev_name = view.findViewById(com.lordetor.eta.R.id.tvDevName);
            tv_dev_mac = view.findViewById(R.id.tvDevMac);
            tv_dev_rssi = view.findViewById(R.id.tv_dev_rssi);
            ivArrow = view.findViewById(R.id.ivArrow);
            cbSelect = view.findViewById(R.id.cbSelect);
        }
    }
    /**
     * Each subclass decides how a scanned BleDevice is stored, for example whether a repeated
     * device is added again.
     */
    public abstract void addDevice(BleDevice dev);
}
