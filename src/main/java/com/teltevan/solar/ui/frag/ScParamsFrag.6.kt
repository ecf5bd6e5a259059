package com.teltevan.solar.ui.frag

import android.app.Activity
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.qqtheme.framework.picker.OptionPickerView
import cn.qqtheme.framework.picker.WheelPicker
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.enums.EBattery
import com.teltevan.solar.enums.EBatteryType
import com.teltevan.solar.enums.EDigitPlace
import com.teltevan.solar.enums.ELoadMode
import com.teltevan.solar.enums.ELowTemp
import com.teltevan.solar.enums.EVoltageLevel
import com.teltevan.solar.ui.dialog.PwdDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.ScUtil
import com.lx.permission.LogUtil

class ScParamsFrag: BaseFrag(), View.OnClickListener {

    private lateinit var mParamsArr: SparseArray<String>

    private val mBatList = ArrayList<String>() //电池类型列表
    private val mBatTypeList = ArrayList<String>() //电池种类列表
    private val mVoltageLevelList = ArrayList<String>() //电压列表
    private val mAutoEqualizationChargeList = ArrayList<String>() //自动均充列表
    private val mTempCompensationList = ArrayList<String>() //温度补偿列表
    private val mLowTempList = ArrayList<String>() //低温列表
    private val mLoadModeList = ArrayList<String>() //负载模式列表

    private val mTimeDurListener = WheelPicker.OnWheelListener<IntArray> { _, t ->
        if(coRefAdapWrapper.size() > 0) {
            // Wheel positions become total minutes, so 2 and 30 give 150. Nothing is written while
            // coRefAdapWrapper is empty.
            mWidget = t[0]*60 + t[1]
            // Writes into whichever row mCurIndex points to, so mCurIndex must be set before the
            // picker opens.
            coRefAdapWrapper.set(mCurIndex, scUtil.intToHex(mWidget), scUtil.intToHexStr(mWidget))
        }
    }

    private fun show12HourPickerView(hour: Int, minute: Int): OptionPickerView {
        val optionPickerView = OptionPickerView(context as Activity)
        optionPickerView.setOptions(scUtil.mHours12, scUtil.mMins12)
        optionPickerView.setCurrentOptions(hour, minute)
        optionPickerView.setOnWheelListener(mTimeDurListener)
        optionPickerView.showAtBottom()
        return optionPickerView
    }
    private fun show6HourPickerView(hour:Int, minute: Int): OptionPickerView{
        val optionPickerView = OptionPickerView(context as Activity)
        optionPickerView.setOptions(scUtil.mHours6, scUtil.mMins6)
        optionPickerView.setCurrentOptions(hour, minute)
        optionPickerView.setOnWheelListener(mTimeDurListener)
        optionPickerView.showAtBottom()
        return optionPickerView
    }
    private fun showPickerView(list: ArrayList<String>, curItem: Int, onWheelListener: WheelPicker.OnWheelListener<IntArray>):
            OptionPickerView {
        val optionPickerView = OptionPickerView(context as Activity)
                optionPickerView.setOptions(list)
                optionPickerView.setCurrentOptions(curItem)
                optionPickerView.setOnWheelListener(onWheelListener)
                optionPickerView.showAtBottom()

        return optionPickerView
    }

    private fun initCoUtil() {

        // Turning the check switch off disables editing and prepares the transmit data. Turning it
        // on re-enables editing and reloads the defaults for the battery name currently shown.
        view!!.findViewById<Switch>(R.id.swParamCheck).setOnCheckedChangeListener ({ _,
                                                                                     b ->
            if (!b) {
                handleViewIsClick(false)
                scUtil.prepareCoTx()
            } else {
                handleViewIsClick(true)
                setBatDef(view!!.findViewById<TextView>(R.id.tvBatName).text.toString())
            }
        })
        // Both load-mode switches share this listener. Each toggle sends one light-test frame
        // whose middle byte is 1 when on and 0 when off.
        val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _ , b ->
            val script = if (b) {
                Constant.TX_LIGHT_TEST + scUtil.intToHex(1) + "ca"
            } else {
                Constant.TX_LIGHT_TEST  + scUtil.intToHex(0) + "ca"
            }
            // The script is a hex string and is turned into raw bytes before it is sent.
            bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(script))
        }
        view!!.findViewById<Switch>(R.id.swLoadMode1)
                .setOnCheckedChangeListener(onCheckedChangeListener)
        view!!.findViewById<Switch>(R.id.swLoadMode2)
                .setOnCheckedChangeListener(onCheckedChangeListener)
        // A picker index is a position in these lists, so the order they are added in decides
        // which index each entry gets.
        mVoltageLevelList.add(EVoltageLevel.AUTO.v)
        mVoltageLevelList.add(EVoltageLevel.VOL12.v)
        mVoltageLevelList.add(EVoltageLevel.VOL24.v)
        mVoltageLevelList.add(EVoltageLevel.VOL36.v)
        mVoltageLevelList.add(EVoltageLevel.VOL48.v)

        mAutoEqualizationChargeList.add(ESwitch.DISABLE.v)
        mAutoEqualizationChargeList.add(ESwitch.ENABLE.v)

        // Temperature compensation offers 1 to 10, so index 0 shows "1".
        for (i in 1..10) mTempCompensationList.add("$i")

        mLowTempList.add(ELowTemp.NORMAL_CHARGING.v)
        mLowTempList.add(ELowTemp.NO_CHARGING.v)

        mLoadModeList.add(ELoadMode.HOUR24_ON.v)
        mLoadModeList.add(ELoadMode.LIGHT_TIME_CONTROL.v)
        mLoadModeList.add(ELoadMode.MANUAL_ON.v)
        mLoadModeList.add(ELoadMode.MANUAL_OFF.v)
        mLoadModeList.add(ELoadMode.CLOCK_CONTROL.v)

        mBatTypeList.add(EBatteryType.LITHIUM_BAT.v)
        mBatTypeList.add(EBatteryType.LEAD_BAT.v)

        mBatList.add(EBattery.CUSTOM.v)
        mBatList.add(EBattery.VRLA.v)
        mBatList.add(EBattery.GEL.v)
        mBatList.add(EBattery.AGM.v)
        mBatList.add(EBattery.OPEN_LIQUID_LEAD_ACID.v)
        mBatList.add(EBattery.THREE_S_TERNARY.v)
        mBatList.add(EBattery.FOUR_S_LIFEPO4.v)

        // Views start disabled until the check switch is turned on.
        handleViewIsClick(false)
        // Saved parameters take priority. The built-in array from scUtil is used only when nothing
        // is saved.
        val data = FileUtil.readData(DEF_PARAMS_CO, "")
        if (data.isNotEmpty()) {
            LogUtil.e("$data 我是参数")
            setUiParam(data)
        } else mParamsArr = scUtil.mParamsArray
    }

    private fun setCoParams(): Boolean {
        // The password dialog opens only when handleRelation passes. The result is true exactly
        // when it opens.
        return if (handleRelation()) {
            PwdDialog.show(context as FragmentActivity
                , view!!.findViewById<Button>(R.id.btnSetParams).id
                , FileUtil.readData(PWD_CO, ""), mOnResultListner)
            true
        } else false
    }

    private fun setUiParams(paramsArr: SparseArray<String>) {
        val size = paramsArr.size()
        for (i in 0 until size) {
            val key = paramsArr.keyAt(i)
            val value = paramsArr.valueAt(i)

            // Keys not listed here leave the UI unchanged.
            when (key) {
                // Key 0 fills both the type and name labels and then runs batClickHandle, so the
                // other fields follow the chosen battery.
                0 -> {
                    LogUtil.e("$value 电池类型====")
                    val batTypeName = scUtil.hexToBatTypeName(value)
                    view!!.findViewById<TextView>(R.id.tvBatTypeName)
                            .text = batTypeName
                    view!!.findViewById<TextView>(R.id.tvBatName)
                            .text = scUtil.hexToBatName(value)
                    batClickHandle(value)
                }
                64 -> view!!.findViewById<TextView>(R.id.tvBatCapacity).text = scUtil.hexToStr(value)
                26 -> view!!.findViewById<TextView>(R.id.tvLvd).text = scUtil.hexToDigit(value, EDigitPlace.TWO)
                30 -> view!!.findViewById<TextView>(R.id.tvLvr).text = scUtil.hexToDigit(value, EDigitPlace.TWO)
                34 -> view!!.findViewById<TextView>(R.id.tvLightControlVol).text = scUtil.hexToDigit(value, EDigitPlace.TWO)
                56 ->
                    view!!.findViewById<TextView>(R.id.tvBoostChargeVol).text = scUtil.hexToDigit(value, EDigitPlace.TWO)
                60 -> view!!.findViewById<TextView>(R.id.tvFloatVol).text = scUtil.hexToDigit(value, EDigitPlace.TWO)
                // Keys 38 and 68 fill the same field. SparseArray iterates keys in ascending
                // order, so 68 wins when both are present.
                38, 68 -> view!!.findViewById<TextView>(R.id.tvLightControlDelay).text = scUtil.hexToStr(value)
            }
        }
    }

}
