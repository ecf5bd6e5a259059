/*
 * List adapter for battery voltage rows. It hides one row depending on the battery-type flag. When
 * the click flag is set, it turns row 4 gray and gives it the stored listener. The setters only
 * change fields, so a caller must refresh the list before a change shows on screen.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.teltevan.solar.R;
import com.teltevan.solar.bean.BatVol;
import com.teltevan.solar.bean.ViewHolder;

import java.util.List;

public class BatVolAdapter extends CommonAdapter<BatVol> {

    private boolean isClick = false;
    private boolean isLiBattery = true;
    private View.OnClickListener mOnClickListener;

    public BatVolAdapter(Context context, List<BatVol> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * Stores the flag only; the hidden row changes on the next bind.
     */
    public void setItemVisible(boolean iLiBattery) {
        this.isLiBattery = iLiBattery;
    }

    @Override
    protected void setItemData(ViewHolder holder, BatVol data) {
        // Li mode hides position 5 and any other mode hides position 4. So in non-Li mode position
        // 4 never reaches the clickable branch below, and isClick only takes effect in Li mode.
        if (isLiBattery && holder.getPosition() == 5) {
            holder.setVisible(R.id.ll_battery_voltage, View.GONE);
        } else if (!isLiBattery && holder.getPosition() == 4) {
            holder.setVisible(R.id.ll_battery_voltage, View.GONE);
        } else {
            if (isClick && holder.getPosition() == 4) {
                holder.getItemView().setOnClickListener(mOnClickListener);
                holder.setBackground(R.id.ll_battery_voltage, Color.GRAY);
            } else {
                // Every visible row that is not the clickable one is explicitly given no listener
                // and a transparent background, so re-binding after setClick(false) removes an
                // earlier gray, clickable state.
                holder.getItemView().setOnClickListener(null);
                holder.setBackground(R.id.ll_battery_voltage, Color.TRANSPARENT);
            }
            holder.setVisible(R.id.ll_battery_voltage, View.VISIBLE);
            holder.setTextView(R.id.tv_name, data.getName());
            holder.setTextView(R.id.tv_value, data.getValue());
        }
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setClick(boolean click) {
        this.isClick = click;
    }

}
