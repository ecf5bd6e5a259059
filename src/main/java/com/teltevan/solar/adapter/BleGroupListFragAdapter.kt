/*
 * Shows the devices chosen for a group operation, each with a result and a send switch. setData
 * loads GroupValue rows and clears every result to NONE. setItemResult marks one row by device
 * name as each outcome arrives, and resetData clears results before another pass, optionally
 * keeping successes. Each of these changes dataList inside ThreadUtils.ui and then refreshes the
 * whole list. onBindViewHolder turns result keys into coloured text and wires the switch to each
 * row's isSend.
 */
package com.teltevan.solar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import com.teltevan.solar.AppContext
import com.teltevan.solar.R
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.bean.GroupValue
import com.teltevan.solar.enums.EGroupResult
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.ModelUtil
import com.google.android.material.switchmaterial.SwitchMaterial

class BleGroupListFragAdapter() : RecyclerView.Adapter<BleGroupListFragAdapter.ViewHolder>() {

    /**
     * These colours are resolved once from AppContext.getInstance() when the adapter is built. The
     * dark grey used for rssi is looked up again on each bind.
     */
    private val context: Context = AppContext.getInstance()
    private var successColor = ContextCompat.getColor(context, R.color.color_black)
    private var failureColor = ContextCompat.getColor(context, R.color.color_read)

    private var dataList = ArrayList<GroupValue>();// 创建集合保存扫描到的设备
    //设置集合数据
    fun setData(dataList: List<GroupValue>) {
        ThreadUtils.ui {
            this.dataList.clear()
            // addAll keeps the caller's GroupValue objects, so the NONE reset below, and later
            // result or isSend changes, also show in the caller's list.
            this.dataList.addAll(dataList)
            for (data in this.dataList){
                data.result = EGroupResult.NONE.key
            }
            notifyDataSetChanged()
        }
    }
    //重置结果
    fun resetData(isSuccessFilter: Boolean) {
        ThreadUtils.ui {
            for (data in dataList){
                // With the filter on, SUCCESS rows stay SUCCESS and every other row becomes NONE.
                // With it off, every row becomes NONE.
                if (isSuccessFilter) {
                    if(data.result == EGroupResult.SUCCESS.key) data.result = EGroupResult.SUCCESS.key else data.result = EGroupResult.NONE.key
                }else{
                    data.result = EGroupResult.NONE.key
                }
            }
            notifyDataSetChanged()
        }
    }
    //设置结果
    fun setItemResult(bleRssiDevice: BleRssiDevice, eGroupResult: EGroupResult) {
        ThreadUtils.ui {
            for (data in dataList){
                // When the last connection used the success filter, rows that already succeeded
                // are skipped, so a second row with the same name can take this result.
                if(BleUtil.instance().lastConnect.isSuccessFilter && data.result == EGroupResult.SUCCESS.key) {
                    continue
                }
                // Names match ignoring case, and only the first eligible match is updated. If none
                // matches, nothing changes, but the list is still refreshed.
                if (data.bleRssiDevice.bleName.equals(bleRssiDevice.bleName, ignoreCase = true)) {
                    data.result = eGroupResult.key
                    break
                }
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_group_value, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val groupValue = dataList[position]
        val bleRssiDevice = groupValue.bleRssiDevice
        groupValue.let {
            holder.itemView.findViewById<TextView>(R.id.tvDevName).text = bleRssiDevice.bleName
            holder.itemView.findViewById<TextView>(R.id.tvDevAddress).text =
                bleRssiDevice.bleAddress
            holder.itemView.findViewById<TextView>(R.id.tvProName).text = ""
            // The text before the first dash is looked up as the model label, and a null lookup
            // leaves the label empty.
            if (bleRssiDevice.bleName.contains("-")) {
                val versionCodeStr =
                    bleRssiDevice.bleName.substring(0, bleRssiDevice.bleName.indexOf("-"))
                val modelValue = ModelUtil.getModelValue(versionCodeStr)
                if (modelValue != null) {
                    holder.itemView.findViewById<TextView>(R.id.tvProName).text = modelValue
                }
            }
            // An rssi of 0 is shown in the failure colour, any other in the row's grey.
            if (groupValue.bleRssiDevice.rssi == 0) {
                (holder.itemView.findViewById(R.id.tvDevRssi) as TextView).setTextColor(
                    failureColor
                )
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvDevRssi).setTextColor(ContextCompat.getColor(context, R.color.color_gray_dark))
            }
            holder.itemView.findViewById<TextView>(R.id.tvDevRssi).text =
                groupValue.bleRssiDevice.rssi.toString()
            // The NONE branch only clears the text. The colour stays from whatever success or
            // failure this recycled view showed last.
            when {
                groupValue.result == EGroupResult.NONE.key ->
                {
                    holder.itemView.findViewById<TextView>(R.id.tvResult).text = ""
                }
                groupValue.result == EGroupResult.SUCCESS.key ->
                {
                    holder.itemView.findViewById<TextView>(R.id.tvResult).setTextColor(successColor);
                    holder.itemView.findViewById<TextView>(R.id.tvResult).text = AppContext.getInstance().getString(R.string.f_success)
                }
                groupValue.result == EGroupResult.FAILURE.key ->
                {
                    holder.itemView.findViewById<TextView>(R.id.tvResult).setTextColor(failureColor);
                        holder.itemView.findViewById<TextView>(R.id.tvResult).text = AppContext.getInstance().getString(R.string.f_failure)
                }
            }
            // The previous item's listener is dropped first so setting the switch cannot write to it.
            holder.itemView.findViewById<SwitchMaterial>(R.id.switchMaterial).setOnCheckedChangeListener(null)
            holder.itemView.findViewById<SwitchMaterial>(R.id.switchMaterial).isChecked = groupValue.isSend
            // The listener captures this bind's groupValue, so a toggle writes isSend to the row
            // shown now. No refresh is needed because the switch already shows the new state.
            holder.itemView.findViewById<SwitchMaterial>(R.id.switchMaterial).setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    groupValue.isSend = isChecked;
                }
            })
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
