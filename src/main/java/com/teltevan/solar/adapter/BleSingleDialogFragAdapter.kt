/*
 * Lists scanned devices so the user can pick one. Each row shows name, address, rssi and an
 * optional model label, and a tap stops scanning and hands the device to iOnBleItemClickLisenter.
 * The adapter works on the list passed to its constructor, so initData and dataRssiRefresh clear
 * or reorder that same list the caller fills.
 */
package com.teltevan.solar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import com.teltevan.solar.R
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.callback.IBleItemClickLisenter
import com.teltevan.solar.enums.EDeviceType
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.ModelUtil
import com.teltevan.solar.utils.Util

class BleSingleDialogFragAdapter(datas: MutableList<BleRssiDevice>) : RecyclerView.Adapter<BleSingleDialogFragAdapter.ViewHolder>() {

    /**
     * The list is kept, not copied, so devices the caller adds appear after the next notify, such
     * as the one in dataRssiRefresh.
     */
    private var dataList: MutableList<BleRssiDevice> = datas
    var iOnBleItemClickLisenter: IBleItemClickLisenter? = null;


    //初始化
    fun initData() {
        dataList.clear();
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_device_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bleRssiDevice = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.tvDevName).text = bleRssiDevice.bleName
        holder.itemView.findViewById<TextView>(R.id.tvDevAddress).text =
            bleRssiDevice.bleAddress
        holder.itemView.findViewById<TextView>(R.id.tvDevRssi).text =
            bleRssiDevice.rssi.toString()

        var bleName: String = bleRssiDevice.bleName;
        holder.itemView.findViewById<TextView>(R.id.tvProName).text = ""
        // The text before the first dash picks the model label, and a name without a dash leaves
        // the label empty.
        if (bleName.contains("-")) {
            var versionCodeStr = bleName.substring(0, bleName.indexOf("-"))
            var modelValue = ModelUtil.getModelValue(versionCodeStr)
            if (modelValue != null) {
                holder.itemView.findViewById<TextView>(R.id.tvProName).text = modelValue
            }
        }

        //条目单击
        holder.itemView.setOnClickListener {
            // 防重复点击
            Util.clickItemDelay(it, 1000)
            BleUtil.instance().ble.stopScan()
            // The device goes out as a one-element list tagged EDeviceType.SL. With no listener
            // set, a tap only stops the scan.
            val deviceList = ArrayList<BleRssiDevice>()
            deviceList.add(bleRssiDevice)
            iOnBleItemClickLisenter?.onItemClick(deviceList, EDeviceType.SL)

        }
    }

    //数据动态排序
    fun dataRssiRefresh() {
        ThreadUtils.ui {
            // Sorts in place by BleRssiDevice's natural order, inside the same ThreadUtils.ui
            // block as the refresh.
            dataList.sort()
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
