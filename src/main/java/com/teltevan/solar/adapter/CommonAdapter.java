package com.teltevan.solar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltevan.solar.bean.ViewHolder;

import java.util.List;

/**
 * ListView base adapter: one row layout for every item. Rows are built and recycled through
 * ViewHolder, and subclasses only fill a row from its item in setItemData.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    // Set in the constructor, so subclass field initializers can already use them.
    protected Context mContext;
    protected List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getInstance(mContext, convertView, parent, mLayoutId, position);
        setItemData(holder, getItem(position));
        return holder.getItemView();
    }

    /**
     * Fills the row held by holder; holder.getPosition() is the item's index in mDatas.
     */
    protected abstract void setItemData(ViewHolder holder, T item);
}
