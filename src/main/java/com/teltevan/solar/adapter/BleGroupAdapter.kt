/*
 * Shows scanned devices as a multi-select list. setData replaces and sorts the rows, and each
 * bound row shows name, address, an optional model label and rssi. A tap flips that device's
 * isSelect flag in place, and setSelect sets or clears every flag at once. getSelectGroupValueList
 * reads the flags back as GroupValue items, so the device objects in dataList hold the only
 * selection state. Taps and setSelect both call a stopScan through BleUtil first.
 */
package com.teltevan.solar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.R
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.bean.GroupValue
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.ModelUtil

/**
 * UI列表适配器：设备多选及全选
 */
class BleGroupAdapter() : RecyclerView.Adapter<BleGroupAdapter.ViewHolder>() {
    /**
     * setData copies references into this list, so selection flags set here land on the caller's
     * device objects.
     */
    private var dataList = ArrayList<BleRssiDevice>()

    //设置集合数据
    fun setData(datas: List<BleRssiDevice>) {
        dataList.clear()
        dataList.addAll(datas)
        // BleRssiDevice must be Comparable, and rows appear in its natural order rather than the
        // order given.
        dataList.sort()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_group_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: BleRssiDevice = this.dataList[position]
        (holder.itemView.findViewById(R.id.tvDevName) as TextView).text = data.bleName
        (holder.itemView.findViewById(R.id.tvDevAddress) as TextView).text = data.bleAddress
        (holder.itemView.findViewById(R.id.tvProName) as TextView).text = ""
        if (data.bleName.contains("-")) {
            // The text before the first dash is the model key, e.g. "AB12-0003" gives "AB12". A
            // null lookup leaves the label at the empty text set above.
            val versionCodeStr = data.bleName.substring(0, data.bleName.indexOf("-"))
            val modelValue = ModelUtil.getModelValue(versionCodeStr)
            if (modelValue != null) {
                (holder.itemView.findViewById(R.id.tvProName) as TextView).text = modelValue
            }
        }
        (holder.itemView.findViewById(R.id.tvDevRssi) as TextView).text = data.rssi.toString()
        if (data.isSelect) {
            (holder.itemView.findViewById(R.id.ivSelector) as ImageView).setImageResource(R.drawable.ic_select)
        } else {
            (holder.itemView.findViewById(R.id.ivSelector) as ImageView).setImageResource(R.drawable.ic_unselect)
        }
        // One shared listener serves every row and finds its device by the address shown in the
        // clicked view, not by adapter position.
        holder.itemView.setOnClickListener(onMutipleItemClick)
    }

    //获取选中设备集合
    fun getSelectGroupValueList(): ArrayList<GroupValue> {
        val selectGroupValueList = ArrayList<GroupValue>()
        for (data in dataList) {
            // Selected devices are still dropped unless ModelUtil.isContainModeName accepts their
            // name.
            if (data.isSelect && ModelUtil.isContainModeName(data.bleName)) {
                selectGroupValueList.add(GroupValue(bleRssiDevice = data))
            }
        }
        return selectGroupValueList
    }

    //全选或反选
    fun setSelect(isSelectAll: Boolean) {
        BleUtil.instance().ble.stopScan();
        if (isSelectAll) {
            for (item in dataList) {
                item.isSelect = true
            }
        } else {
            for (item in dataList) {
                item.isSelect = false
            }
        }
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * 点击设置选中状态
     */
    private val onMutipleItemClick =
        View.OnClickListener { v -> // 停止搜索
            if (v != null) {
                BleUtil.instance().stopScan()
                for (i in dataList.indices) {
                    val bleDevice = dataList[i]
                    // The whole list is searched by address, so with duplicate addresses only the
                    // first match is toggled.
                    if (bleDevice.bleAddress == (v.findViewById(R.id.tvDevAddress) as TextView).text.toString()) {
                        dataList[i].isSelect = !(bleDevice.isSelect)
                        // bleDevice is the same object as dataList[i], so this reads the new
                        // value. Only the clicked view's icon is changed, and the adapter is not
                        // notified.
                        if (bleDevice.isSelect) {
                            (v.findViewById(R.id.ivSelector) as ImageView).setImageResource(R.drawable.ic_select)
                        } else {
                            (v.findViewById(R.id.ivSelector) as ImageView).setImageResource(R.drawable.ic_unselect)
                        }
                        return@OnClickListener
                    }
                }
            }
        }
}
