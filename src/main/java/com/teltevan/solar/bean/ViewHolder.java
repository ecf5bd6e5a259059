/*
 * Row helper for adapter-based lists. getInstance inflates a new row and holder when there is no
 * convertView, and otherwise takes the holder back from the view's tag and updates its position.
 * getView caches each findViewById result by id, so repeated setters skip the lookup. Every setter
 * checks for a missing view, and most of them return this so calls can be chained.
 */
package com.teltevan.solar.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private SparseArray<View> mItemViews;
    private View mItemView;
    private int mPosition;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position){
        mPosition = position;
        mItemViews = new SparseArray<>();
        // attachToRoot is false, so parent only supplies layout params and the adapter itself adds
        // the row to the list.
        mItemView = LayoutInflater.from(context).inflate(layoutId,parent,false);
        // The tag is how getInstance finds this holder again when the row is recycled.
        mItemView.setTag(this);
    }

    public static ViewHolder getInstance(Context context, View convertView, ViewGroup parent, int layoutId, int position){
        if(convertView==null){
            return new ViewHolder(context, parent, layoutId, position);
        }else{
            // This cast works only for a convertView that this class made; any other tag throws
            // ClassCastException.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A recycled row may now show another item, so its position is updated while its
            // cached views are kept.
            holder.mPosition = position;
            return holder;
        }
    }

    @SuppressWarnings("unchecked")
    //按viewId查找view并缓存
    public <T extends View> T getView(int viewId){
        View view = mItemViews.get(viewId);
        if(view==null){
            view = mItemView.findViewById(viewId);
            // A missing view is also stored as null, but get() then returns null again, so for
            // that id the lookup happens on every call.
            mItemViews.put(viewId,view);
        }
        // The type is not checked here, so asking for the wrong widget type throws
        // ClassCastException where the caller assigns the result.
        return (T)view;
    }

    public View getItemView() {
        return mItemView;
    }

    public void setVisible(int viewId, int visibility){
        View view = getView(viewId);
        if(view!=null) view.setVisibility(visibility);
    }

    public ViewHolder setTextView(int viewId, String text){
        TextView textView = getView(viewId);
        if(textView!=null) textView.setText(text);
        return this;
    }

    public ViewHolder setImageView(int viewId, int resId){
        ImageView imageView = getView(viewId);
        if(imageView!=null) imageView.setImageResource(resId);
        return this;
    }

    public ViewHolder setCheckBox(int viewId, boolean isChecked){
        CheckBox checkBox = getView(viewId);
        if(checkBox!=null) checkBox.setChecked(isChecked);
        return this;
    }

    //设置viewId对应view的bitmap
    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap){
        ImageView imageview = getView(viewId);
        if(imageview!=null) imageview.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setImageUri(int viewId, String uri){
        ImageView imageview = getView(viewId);
        return this;
    }

    public int getPosition(){
        return mPosition;
    }

    /**
     * color is a packed ARGB int, not a resource id.
     */
    public void setBackground(int viewId, int color){
        View baseView = getView(viewId);
        if(baseView!=null) baseView.setBackgroundColor(color);
    }
}
