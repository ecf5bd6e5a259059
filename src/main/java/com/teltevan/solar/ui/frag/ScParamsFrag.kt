/*
 * Shows and edits the charge and load parameters of a connected solar controller by converting
 * between text views and a fixed-layout hex string. Received or stored strings go through
 * setUiParam, which splits them in half for setParams1 and setParams2; these write each field from
 * fixed character offsets. getParams reads the same views in the same order to build the string
 * that is sent, saved or exported. Battery presets applied by setBatDef fill every field and
 * decide which rows are visible and editable. handleRelation checks the order of the visible
 * voltage thresholds before an upload or a save, and picker and dialog results come back through
 * the wheel listeners and mOnResultListner.
 */
package com.teltevan.solar.ui.frag

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import cn.qqtheme.framework.picker.OptionPickerView
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.picker.WheelPicker.OnWheelListener
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.callback.Callbacks
import com.teltevan.solar.callback.IRxResult
import com.teltevan.solar.callback.RxCallback
import com.teltevan.solar.enums.EBattery
import com.teltevan.solar.enums.EBatteryType
import com.teltevan.solar.enums.EDigitPlace
import com.teltevan.solar.enums.ELoadMode
import com.teltevan.solar.enums.ELowTemp
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.enums.ESwitch
import com.teltevan.solar.enums.EVoltageLevel
import com.teltevan.solar.event.ExportOnlineParamsEvent
import com.teltevan.solar.event.ImportE2promEvent
import com.teltevan.solar.event.ImportParamsEvent
import com.teltevan.solar.event.SaveParamsEvent
import com.teltevan.solar.ui.dialog.AlertDialog
import com.teltevan.solar.ui.dialog.CommonDialog
import com.teltevan.solar.ui.dialog.FileExportDialog
import com.teltevan.solar.ui.dialog.PwdChangeDialog
import com.teltevan.solar.ui.dialog.PwdDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.ScUtil
import com.lx.permission.LogUtil
import kotlinx.android.synthetic.main.frag_sc_params.*
import java.text.DecimalFormat
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements View.OnClickListener itself so that handleViewIsClick and setBatView can attach or
 * detach this one object on every row; onClick then dispatches by view id. Each picker field keeps
 * the last OptionPickerView opened for it, and only the two duration pickers are checked again
 * later, by mTimeDurListener through isShowing.
 */
class ScParamsFrag : BaseFrag(), View.OnClickListener {
    private var mAutoEqualizationChargePick: OptionPickerView? = null
    private var mBatPick: OptionPickerView? = null
    private var mLoadModePick: OptionPickerView? = null
    /**
     * Both duration pickers are kept because they share mTimeDurListener, which decides which
     * duration to update by checking which of the two is still showing.
     */
    private var mLoadModeTimeDurPick1: OptionPickerView? = null
    private var mLoadModeTimeDurPick2: OptionPickerView? = null
    private var mLowTempPick: OptionPickerView? = null
    /**
     * Filled from scUtil.mParamsArray only when initCoUtil finds no string stored under
     * DEF_PARAMS_CO.
     */
    private var mParamsArr: SparseArray<String>? = null
    private var mTempCompensationPick: OptionPickerView? = null
    private var mVotageLevelPick: OptionPickerView? = null
    /**
     * Shared singletons. scUtil supplies the hour and minute option lists for the duration
     * pickers, builds and sends commands, and receives the chosen durations in mLoadModeTimeDur1
     * and mLoadModeTimeDur2. bleUtil sends the light-test bytes and provides the last connection's
     * device list.
     */
    private val bleUtil: BleUtil = BleUtil.instance()
    private val scUtil: ScUtil = ScUtil.instance()
    /**
     * FileUtil storage keys. DEF_PARAMS_CO holds the unframed parameter string written in
     * onSubPause and read back in initCoUtil. PWD_CO holds the last password accepted for an
     * upload, which setCoParams passes to the password dialog as its initial value.
     */
    val DEF_PARAMS_CO:String = "def_params_co"
    val PWD_CO:String = "pwd_co"
    /**
     * This order is only the display order. mBatListener passes the chosen name, not its index, to
     * setBatDef, so reordering the list changes nothing that is sent.
     */
    private val mBatList = ArrayList<String>() //电池类型列表
    private val mBatTypeList = ArrayList<String>() //电池种类列表
    /**
     * Here the order is part of the encoding. setParams1 uses the received voltage-level number
     * directly as an index into this list, so a received 2 displays the third entry, VOL24.
     */
    private val mVoltageLevelList = ArrayList<String>() //电压列表
    /**
     * Only copies the chosen label into tvVoltageLevel; the numeric code is looked up by name when
     * getVoltageLevelHex builds the frame.
     */
    private val mVoltageLevelListener: OnWheelListener<IntArray> = OnWheelListener<IntArray> { selectIndex ->
        var item = mVoltageLevelList.get(selectIndex[0])
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).text = item
    }
    private val mAutoEqualizationChargeList = ArrayList<String>() //自动均充列表
    /**
     * Besides showing the label, it keeps the equalization voltage row in step with it: DISABLE
     * hides the row and ENABLE shows it. Visibility also decides whether handleRelation checks
     * that voltage at all, so switching this option changes which pairs are validated.
     */
    private val mAutoEqualizationChargeListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        override fun onSubmit(selectIndex: IntArray?) {
            val item = mAutoEqualizationChargeList.get(selectIndex!!.get(0))
            LogUtil.e(item + "均衡充电")
            requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text = (item)
            if (item == ESwitch.DISABLE.v) {
                val layout:LinearLayout = requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                layout.setVisibility(View.GONE)
            } else if (item == ESwitch.ENABLE.v) {
                val layout:LinearLayout = requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                layout.setVisibility(View.VISIBLE)
            }
        }
    }
    /**
     * Holds the strings 1 to 10 and no 0. setParams1 falls back to 4 when a received coefficient
     * is not in this list, and the picker opens at the first entry when the current text, such as
     * a preset's 0, is missing.
     */
    private val mTempCompensationList = ArrayList<String>() //温度补偿列表
    private val mTempCompensationListener: OnWheelListener<IntArray> = OnWheelListener<IntArray> { selectIndex ->
        val item = mTempCompensationList[selectIndex[0]]
        requireView().findViewById<TextView>(R.id.tvTempCompensation).text = item
    }
    private val mLowTempList = ArrayList<String>() //低温列表
    /**
     * Unlike the other listeners, this one compares the wheel index itself with the ELowTemp keys
     * and never reads mLowTempList. It therefore depends on each option's position in the list
     * equalling its key; an index that matches neither key leaves the text unchanged.
     */
    private val mLowTempListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        override fun onSubmit(selectIndex: IntArray?) {
            val item = selectIndex!!.get(0)
            LogUtil.e("禁止充电回调=" + item)
            if (item == ELowTemp.NORMAL_CHARGING.k) {
                requireView().findViewById<TextView>(R.id.tvLowTemp).text = (ELowTemp.NORMAL_CHARGING.v)
            } else if (item == ELowTemp.NO_CHARGING.k) {
                requireView().findViewById<TextView>(R.id.tvLowTemp).text = (ELowTemp.NO_CHARGING.v)
            }
        }
    }
    private val mLoadModeList = ArrayList<String>() //负载模式列表
    /**
     * Works by label, so mLoadModeList may list the modes in any order. All five mode rows are
     * hidden first and then the row for the chosen label is shown, leaving exactly one visible for
     * a known label and none for an unknown one.
     */
    private val mLoadModeListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        override fun onSubmit(selectIndex: IntArray?) {
            val item = mLoadModeList.get(selectIndex!!.get(0))
            requireView().findViewById<TextView>(R.id.tvLoadMode).text = item
            val ll0: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode0)
            ll0.setVisibility(View.GONE)
            val ll1: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode1)
            ll1.setVisibility(View.GONE)
            val ll2: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode2)
            ll2.setVisibility(View.GONE)
            val ll3: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode3)
            ll3.setVisibility(View.GONE)
            val ll4: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode4)
            ll4.setVisibility(View.GONE)
            if (item == ELoadMode.HOUR24_ON.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode0)
                ll.setVisibility(View.VISIBLE)
            } else if (item == ELoadMode.MANUAL_ON.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode1)
                ll.setVisibility(View.VISIBLE)
            } else if (item == ELoadMode.MANUAL_OFF.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode2)
                ll.setVisibility(View.VISIBLE)
            } else if (item == ELoadMode.CLOCK_CONTROL.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode3)
                ll.setVisibility(View.VISIBLE)
            } else if (item == ELoadMode.LIGHT_TIME_CONTROL.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode4)
                ll.setVisibility(View.VISIBLE)
            }
        }
    }
    /**
     * Choosing a battery at once reloads that preset through setBatDef, overwriting values the
     * user had entered and resetting which rows are visible and which voltage rows can be edited.
     */
    private val mBatListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        override fun onSubmit(selectIndex: IntArray?) {
            val item = mBatList.get(selectIndex!!.get(0))
            requireView().findViewById<TextView>(R.id.tvBatName).text = item
            setBatDef(item)
        }
    }
    /**
     * Receives the results of PwdDialog, PwdChangeDialog and CommonDialog, keyed by the id each
     * dialog was opened with. Value results are written into the field as returned, so the text
     * has the form the dialog produced.
     */
    private val mOnResultListner: BaseDialogFrag.OnResultListner = object : BaseDialogFrag.OnResultListner {
        override fun onResult(id: Int, data: String?) {
            when (id) {
                // Parameters are uploaded only while connected and when the password, after
                // trimming, is exactly six characters; otherwise the result is dropped without a
                // message. uploadPvParams receives the untrimmed string.
                R.id.btnSetParams -> {
                    if (context.isConnected()) {
                        if (data != null && data.trim().length == 6) {
                            uploadPvParams(data)
                        }
                    }
                }

                // Each threshold result is written back first and checked afterwards. An
                // out-of-order value therefore stays on screen while handleRelation shows an alert
                // for the first pair that breaks the chain.
                R.id.tvMaxChargingCurrentLimit, R.id.tvMaxChargingCurrentLimitSel -> {
                    requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).text = data
                    handleRelation()
                }

                R.id.tvFloatVol, R.id.tvFloatVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvFloatVol).text = data
                    handleRelation()
                }

                R.id.tvEqualizationChargeVol, R.id.tvEqualizationChargeVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = data
                    handleRelation()
                }

                R.id.tvLvd, R.id.tvLvdSel -> {
                    requireView().findViewById<TextView>(R.id.tvLvd).text = data
                    handleRelation()
                }

                R.id.tvLvr, R.id.tvLvrSel -> {
                    requireView().findViewById<TextView>(R.id.tvLvr).text = data
                    handleRelation()
                }

                R.id.tvOverProtectVol, R.id.tvOverProtectVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = data
                    handleRelation()
                }

                R.id.tvBoostChargeVol, R.id.tvBoostChargeVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = data
                    handleRelation()
                }

                R.id.tvBoostRecoveryVol, R.id.tvBoostRecoveryVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text = data
                    handleRelation()
                }

                R.id.tvBatCapacity, R.id.tvBatCapacitySel -> {
                    requireView().findViewById<TextView>(R.id.tvBatCapacity).text = data
                    handleRelation()
                }

                // The light-control voltage and delay are not part of the threshold chain, so they
                // are stored without calling handleRelation.
                R.id.tvLightControlVol, R.id.tvLightControlVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvLightControlVol).text = data
                }

                R.id.tvLightControlDelay, R.id.tvLightControlDelaySel -> {
                    requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = data
                }

                // Empty input or a missing connection ends here without a message. The dialog
                // result holds the old and new password separated by a comma, and the split takes
                // the part before the comma as the old one.
                R.id.btnUserPwd -> {
                    if (data != null) {
                        if (data.trim { it <= ' ' }.isEmpty() || !context.isConnected()) return
                        // 旧密码与新密码以逗号分隔
                        val pwd = data.split(",".toRegex()).toTypedArray()
                        val oldPwd = pwd[0]
                        val newPwd = pwd[1]
                        // Both passwords must be exactly six characters before getPwd builds the
                        // command for the user password slot, which is sent expecting a single
                        // result.
                        if (oldPwd.length != 6 || newPwd.length != 6) {
                            context.showMesssage(getString(R.string.m_pwd_length_error))
                            return
                        }
                        val cmd = scUtil.getPwd(Constant.PWD_USER, oldPwd, newPwd)
                        scUtil.txNormalSend(ERxType.SINGLE_RESULT, cmd)
                    }
                }
            }
        }
    }
    // Applies the chosen duration to whichever of the two time pickers is currently shown
    private val mTimeDurListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        // The first wheel index picks the hour label and both indices pick the minute label;
        // getDurHour and getDurMin strip the unit suffixes. Hour and minute strings are joined, so
        // 4 and 30 become 430, before scUtil stores them. The target is whichever duration picker
        // is still showing; if neither reports showing, nothing is written.
        override fun onSubmit(selectIndex: IntArray?) {
            val hour = getDurHour(scUtil.mHours12.get(selectIndex!!.get(0)))
            val min = getDurMin(scUtil.mMins12.get(selectIndex.get(0)).get(selectIndex.get(1)))
            if (mLoadModeTimeDurPick1 != null && mLoadModeTimeDurPick1!!.isShowing) {
                scUtil.mLoadModeTimeDur1 = hour + min
                requireView().findViewById<TextView>(R.id.tvOpenTimeAfterDarkHour).text = hour
                requireView().findViewById<TextView>(R.id.tvOpenTimeAfterDarkMin).text = min
            } else if (mLoadModeTimeDurPick2 != null && mLoadModeTimeDurPick2!!.isShowing) {
                scUtil.mLoadModeTimeDur2 = hour + min
                requireView().findViewById<TextView>(R.id.tvOpenTimeBeforeDawnHour).text = hour
                requireView().findViewById<TextView>(R.id.tvOpenTimeBeforeDawnMin).text = min
            }
        }
    }
    private val mPercentListener: OnWheelListener<IntArray> = OnWheelListener<IntArray> { }
    /**
     * Registered with Callbacks in onSubListener and removed in onSubDestroy. It is constructed
     * with a reference to this fragment, so registration and removal must stay paired.
     */
    private var rxCallback:RxCallback = ScParamsRxCallback(this)

    override fun onSubLayout(): Int {
        return R.layout.frag_sc_params
    }

    /**
     * isRegistered guards the call because EventBus throws when the same subscriber is registered
     * twice; onSubDestroy unregisters it.
     */
    override fun onSubCreate(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Installs the receive callback, then lets initCoUtil build the option lists and restore the
     * last saved frame before the result handlers are assigned.
     */
    override fun onSubListener() {
        Callbacks.instance().rxParamsCallback = rxCallback
        initCoUtil()

        // scUtil keeps a single slot for these results, so whichever screen assigned it last
        // receives them; onSubDestroy sets it back to null. Most handlers only map an outcome to a
        // message.
        scUtil.iCoParamsRxResult = object : IRxResult{
            override fun onSuccess() {
                context.showMesssage(getString(R.string.m_set_success))
            }

            override fun onFailure() {
                context.showMesssage(getString(R.string.m_set_failure))
            }

            override fun onOverRange() {
                context.showMesssage(getString(R.string.m_set_params_over_range))
            }

            override fun onPwdError() {
                context.showMesssage(getString(R.string.m_set_params_pwd_error))
            }

            override fun onChangePwdSuccess() {
                context.showMesssage(getString(R.string.m_change_pwd_success))
            }

            override fun onChangePwdFailure() {
                context.showMesssage(getString(R.string.m_change_pwd_failure))
            }

            override fun onLightSuccess() {
                context.showMesssage(getString(R.string.m_set_success))
            }

            override fun onLightFailure() {
                context.showMesssage(getString(R.string.m_set_failure))
            }

            override fun onSleepSuccess() {
                context.showMesssage(getString(R.string.m_set_success))
            }

            override fun onSleepFailure() {
                context.showMesssage(getString(R.string.m_set_failure))
            }

            // Starts an upload requested from outside this screen: setCoParams validates the
            // thresholds and opens the password dialog, whose result then reaches uploadPvParams
            // through mOnResultListner.
            override fun onSetPvParams() {
                setCoParams()
            }

            // Asks scUtil to prepare the next transfer, the same call made when the edit switch is
            // turned off.
            override fun onParamsSuccess() {
                scUtil.prepareCoTx()
            }

            override fun onSetMakerSuccess() {

            }

            override fun onSetMakerFailure() {

            }
        }
    }

    /**
     * Stores the unframed parameter string, with six zero password pairs, so that initCoUtil can
     * show it again next time. Because it goes through getParams, the current view values are read
     * at pause time.
     */
    override fun onSubPause() {
        FileUtil.saveData(DEF_PARAMS_CO, getParams(null))
    }

    /**
     * Clears both callback slots on the shared singletons so later receive events no longer reach
     * this fragment, then removes it from EventBus.
     */
    override fun onSubDestroy() {
        Callbacks.instance().rxParamsCallback = null
        scUtil.iCoParamsRxResult = null
        EventBus.getDefault().unregister(this)
    }

    override fun onSubViewCreated() {
    }

    /**
     * Needs the view to exist, since every lookup uses view!!. It wires both switch listeners,
     * fills the picker lists, locks every row with handleViewIsClick(false) and only then restores
     * the saved frame; setParams1 calls setBatDef, which unlocks the voltage rows again when the
     * restored preset is Custom.
     */
    private fun initCoUtil() {

        // The edit switch. Off locks every row and calls prepareCoTx. On unlocks every row and
        // then reapplies the displayed battery's preset; that resets the values to the preset
        // defaults and, for every preset except Custom, locks the voltage rows again, so the order
        // of these two calls decides which rows end up editable.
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
        // Both load switches share one listener. The command differs only in the value passed to
        // intToHex, 1 when checked and 0 when not, and ends with ca; no reply is awaited here.
        val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _ , b ->
            val cmd = if (b) {
                Constant.TX_LIGHT_TEST + scUtil.intToHex(1) + "ca"
            } else {
                Constant.TX_LIGHT_TEST  + scUtil.intToHex(0) + "ca"
            }
            // The command is a hex string and is turned into raw bytes before it is sent.
            bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(cmd))
        }
        view!!.findViewById<Switch>(R.id.swLoadMode1)
                .setOnCheckedChangeListener(onCheckedChangeListener)
        view!!.findViewById<Switch>(R.id.swLoadMode2)
                .setOnCheckedChangeListener(onCheckedChangeListener)
        // The order of these five entries is what setParams1 relies on when it indexes the list
        // with a received code.
        mVoltageLevelList.add(EVoltageLevel.AUTO.v)
        mVoltageLevelList.add(EVoltageLevel.VOL12.v)
        mVoltageLevelList.add(EVoltageLevel.VOL24.v)
        mVoltageLevelList.add(EVoltageLevel.VOL36.v)
        mVoltageLevelList.add(EVoltageLevel.VOL48.v)

        mAutoEqualizationChargeList.add(ESwitch.DISABLE.v)
        mAutoEqualizationChargeList.add(ESwitch.ENABLE.v)

        // Adds the strings 1 through 10, so a coefficient of 0 is never in the list.
        for (i in 1..10) mTempCompensationList.add("$i")

        mLowTempList.add(ELowTemp.NORMAL_CHARGING.v)
        mLowTempList.add(ELowTemp.NO_CHARGING.v)

        // Picker order differs from key order here, which works because mLoadModeListener and
        // getLoadModeHex both go by label.
        mLoadModeList.add(ELoadMode.HOUR24_ON.v)
        mLoadModeList.add(ELoadMode.LIGHT_TIME_CONTROL.v)
        mLoadModeList.add(ELoadMode.MANUAL_ON.v)
        mLoadModeList.add(ELoadMode.MANUAL_OFF.v)
        mLoadModeList.add(ELoadMode.CLOCK_CONTROL.v)

        mBatTypeList.add(EBatteryType.LITHIUM_BAT.v)
        mBatTypeList.add(EBatteryType.LEAD_BAT.v)

        // Seven presets, matching the seven branches of setBatDef, getBatKey and
        // getBatNameByIndex.
        mBatList.add(EBattery.CUSTOM.v)
        mBatList.add(EBattery.VRLA.v)
        mBatList.add(EBattery.GEL.v)
        mBatList.add(EBattery.AGM.v)
        mBatList.add(EBattery.OPEN_LIQUID_LEAD_ACID.v)
        mBatList.add(EBattery.THREE_S_TERNARY.v)
        mBatList.add(EBattery.FOUR_S_LIFEPO4.v)

        handleViewIsClick(false)
        // An empty stored string means nothing has been saved yet; the parameters are then taken
        // from scUtil.mParamsArray instead.
        val data = FileUtil.readData(DEF_PARAMS_CO, "")
        if (data.isNotEmpty()) {
            LogUtil.e("$data 我是参数")
            setUiParam(data)
        } else mParamsArr = scUtil.mParamsArray
    }

    /**
     * Returns true only when the threshold chain passes and the password dialog has been opened.
     * The dialog starts with the password stored under PWD_CO and answers through mOnResultListner
     * with the btnSetParams id.
     */
    private fun setCoParams(): Boolean {
        return if (handleRelation()) {
            PwdDialog.show(context
                , view!!.findViewById<Button>(R.id.btnSetParams).id
                , FileUtil.readData(PWD_CO, ""), mOnResultListner)
            true
        } else false
    }

    /**
     * Opens a two-column picker over scUtil.mHours12 and mMins12 with the given indices
     * preselected. The returned picker is kept so mTimeDurListener can tell whether it is the one
     * showing.
     */
    private fun show12HourPickerView(hour: Int, minute: Int): OptionPickerView {
        val optionPickerView = OptionPickerView(context)
        optionPickerView.setOptions(scUtil.mHours12, scUtil.mMins12)
        optionPickerView.setCurrentOptions(hour, minute)
        optionPickerView.setOnWheelListener(mTimeDurListener)
        optionPickerView.showAtBottom()
        return optionPickerView
    }
    /**
     * Same construction as show12HourPickerView, using the mHours6 and mMins6 lists and the same
     * shared listener.
     */
    private fun show6HourPickerView(hour:Int, minute: Int): OptionPickerView{
        val optionPickerView = OptionPickerView(context)
        optionPickerView.setOptions(scUtil.mHours6, scUtil.mMins6)
        optionPickerView.setCurrentOptions(hour, minute)
        optionPickerView.setOnWheelListener(mTimeDurListener)
        optionPickerView.showAtBottom()
        return optionPickerView
    }
    /**
     * Single-column picker; curItem must be a valid index into list, since it is passed straight
     * to setCurrentOptions.
     */
    private fun showPickerView(list: ArrayList<String>, curItem: Int, onWheelListener: WheelPicker.OnWheelListener<IntArray>):
            OptionPickerView {
        val optionPickerView = OptionPickerView(context)
                optionPickerView.setOptions(list)
                optionPickerView.setCurrentOptions(curItem)
                optionPickerView.setOnWheelListener(onWheelListener)
                optionPickerView.showAtBottom()

        return optionPickerView
    }

    // Attaches or detaches the click listeners of the parameter rows and shows or hides their selectors.
    private fun handleViewIsClick(show: Boolean) {
        // Passing this routes every row tap to onClick, and passing null makes the row ignore
        // taps. Enabled selectors become VISIBLE and disabled ones INVISIBLE, so the layout keeps
        // its spacing. Both branches hide the equalization voltage row, so a preset or the
        // auto-equalization choice has to show it again afterwards.
        if (show) {
            view!!.findViewById<LinearLayout>(R.id.llBatTypeName)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBatTypeName)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBatName)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBatSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBatSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvVoltageLevel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvVoltageLevelSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvVoltageLevelSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                    .visibility = View.GONE

            view!!.findViewById<TextView>(R.id.tvOverProtectVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvOverProtectVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvOverProtectVolSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVolSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvBoostChargeVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBoostChargeVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBoostChargeVolSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvFloatVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvFloatVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvFloatVolSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVolSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLvr)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLvrSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLvrSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLvd)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLvdSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLvdSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvTempCompensation)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLTempCompensationSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLTempCompensationSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvLowTemp)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLowTempSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLowTempSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationCharge)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationChargeSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationChargeSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLoadMode)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLoadModeSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLoadModeSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLightControlDelay)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLightControlVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlVolSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvLightControlDelay)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimit)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimitSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimitSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<LinearLayout>(R.id.llOpenTimeAfterDark)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvOpenTimeAfterDarkSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<LinearLayout>(R.id.llOpenTimeBeforeDawn)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvOpenTimeBeforeDawnSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<Button>(R.id.btnSetParams)
                    .setOnClickListener(this)
            view!!.findViewById<Button>(R.id.btnSetParams)
                    .visibility = View.VISIBLE

            // The password change block is shown only in edit mode.
            view!!.findViewById<LinearLayout>(R.id.llChangePassword).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnUserPwd).setOnClickListener(this)
            view!!.findViewById<Button>(R.id.btnUserPwd).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.llBatTypeName)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBatTypeName)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBatName)
                    .setOnClickListener(null)

            view!!.findViewById<TextView>(R.id.tvBatSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBatSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvVoltageLevel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvVoltageLevelSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvVoltageLevelSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                    .visibility = View.GONE

            view!!.findViewById<TextView>(R.id.tvOverProtectVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvOverProtectVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvOverProtectVolSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVolSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvBoostChargeVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBoostChargeVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBoostChargeVolSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvFloatVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvFloatVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvFloatVolSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVolSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvLvr)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLvrSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLvrSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvLvd)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLvdSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLvdSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvTempCompensation)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLTempCompensationSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLTempCompensationSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLowTemp)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLowTempSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLowTempSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvAutoEqualizationCharge)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationChargeSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationChargeSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLoadMode)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLoadModeSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLoadModeSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLightControlDelay)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLightControlVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlVolSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLightControlDelay)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimit)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimitSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimitSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<LinearLayout>(R.id.llOpenTimeAfterDark)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvOpenTimeAfterDarkSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<LinearLayout>(R.id.llOpenTimeBeforeDawn)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvOpenTimeBeforeDawnSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<Button>(R.id.btnSetParams)
                    .setOnClickListener(null)
            view!!.findViewById<Button>(R.id.btnSetParams)
                    .visibility = View.INVISIBLE

            view!!.findViewById<LinearLayout>(R.id.llChangePassword).visibility = View.INVISIBLE
            view!!.findViewById<Button>(R.id.btnUserPwd).setOnClickListener(null)
            view!!.findViewById<Button>(R.id.btnUserPwd).visibility = View.INVISIBLE
        }
    }

  // Makes the battery voltage fields editable (with their selectors shown) or read-only.
  private fun setBatView(flag: Boolean) {
    // Touches only the seven voltage thresholds. setBatDef calls it with false for every preset
    // and only setDefCustom turns it back on, so these thresholds are editable only with the
    // Custom preset.
    if (flag) {
      tvOverProtectVol.setOnClickListener(this)
      tvOverProtectVolSel.setOnClickListener(this)
      tvOverProtectVolSel.visibility = View.VISIBLE
      tvEqualizationChargeVol.setOnClickListener(this)
      tvEqualizationChargeVolSel.setOnClickListener(this)
      tvEqualizationChargeVolSel.visibility = View.VISIBLE
      tvBoostChargeVol.setOnClickListener(this)
      tvBoostChargeVolSel.setOnClickListener(this)
      tvBoostChargeVolSel.visibility = View.VISIBLE
      tvFloatVol.setOnClickListener(this)
      tvFloatVolSel.setOnClickListener(this)
      tvFloatVolSel.visibility = View.VISIBLE
      tvBoostRecoveryVol.setOnClickListener(this)
      tvBoostRecoveryVolSel.setOnClickListener(this)
      tvBoostRecoveryVolSel.visibility = View.VISIBLE
      tvLvr.setOnClickListener(this)
      tvLvrSel.setOnClickListener(this)
      tvLvrSel.visibility = View.VISIBLE
      tvLvd.setOnClickListener(this)
      tvLvdSel.setOnClickListener(this)
      tvLvdSel.visibility = View.VISIBLE
    } else {
      tvOverProtectVol.setOnClickListener(null)
      tvOverProtectVolSel.setOnClickListener(null)
      tvOverProtectVolSel.visibility = View.INVISIBLE
      tvEqualizationChargeVol.setOnClickListener(null)
      tvEqualizationChargeVolSel.setOnClickListener(null)
      tvEqualizationChargeVolSel.visibility = View.INVISIBLE
      tvBoostChargeVol.setOnClickListener(null)
      tvBoostChargeVolSel.setOnClickListener(null)
      tvBoostChargeVolSel.visibility = View.INVISIBLE
      tvFloatVol.setOnClickListener(null)
      tvFloatVolSel.setOnClickListener(null)
      tvFloatVolSel.visibility = View.INVISIBLE
      tvBoostRecoveryVol.setOnClickListener(null)
      tvBoostRecoveryVolSel.setOnClickListener(null)
      tvBoostRecoveryVolSel.visibility = View.INVISIBLE
      tvLvr.setOnClickListener(null)
      tvLvrSel.setOnClickListener(null)
      tvLvrSel.visibility = View.INVISIBLE
      tvLvd.setOnClickListener(null)
      tvLvdSel.setOnClickListener(null)
      tvLvdSel.visibility = View.INVISIBLE
    }
  }

  /**
   * Dispatches on the displayed preset name. A name matching none of the seven branches leaves the
   * voltage rows locked and every value unchanged.
   */
  private fun setBatDef(batName: String) {
    setBatView(false)
    when (batName) {
      EBattery.CUSTOM.v -> setDefCustom()
      EBattery.VRLA.v -> setDefVrla()
      EBattery.GEL.v -> setDefGel()
      EBattery.AGM.v -> setDefAgm()
      EBattery.OPEN_LIQUID_LEAD_ACID.v -> setDefOpenLiquidLeadAcid()
      EBattery.THREE_S_TERNARY.v -> setDefThreeSTernary()
      EBattery.FOUR_S_LIFEPO4.v -> setdefFourSLifepo4()
    }
  }

    // Private helpers that fill the parameter views with the default values for each battery preset.

    private fun setDefCustom(){
        // The only preset that unlocks the voltage thresholds. It fixes the level at VOL12 with
        // its row hidden and shows all seven threshold rows, so handleRelation checks the whole
        // chain: 14.40, 14.20, 14.20, 13.60, 13.20, 12.00 and 10.80.
        setBatView(true)
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).setText(EVoltageLevel.VOL12.v)
        llVoltageLevel.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).setText("14.40")

        llOverProtectVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).setText("14.20")
        llEqualizationChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).setText("14.20")
        llBoostChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvFloatVol).setText("13.60")
        llFloatVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).setText("13.20")
        llBoostRecoveryVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvLvr).setText("12.00")
        llLvr.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvLvd).setText("10.80")
        llLvd.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBatCapacity).setText("100")
        llBatCapacity.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvLowTemp).setText(ELowTemp.NORMAL_CHARGING.v)
        llLowTemp.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvTempCompensation).setText("0")
        llTempCompensation.setVisibility(View.VISIBLE)
        // Every preset writes 255 here; getParams multiplies by ten, so 2550 is what reaches
        // strToHex.
        requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).setText("255")
        llMaxChargingCurrentLimit.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).setText(ESwitch.DISABLE.v)
        llAutoEqualizationCharge.setVisibility(View.VISIBLE)

        // Every preset leaves only the first load mode row visible, without touching the
        // tvLoadMode text.
        llLoadMode0.setVisibility(View.VISIBLE)
        llLoadMode1.setVisibility(View.GONE)
        llLoadMode2.setVisibility(View.GONE)
        llLoadMode3.setVisibility(View.GONE)
        llLoadMode4.setVisibility(View.GONE)

        requireView().findViewById<TextView>(R.id.tvLightControlVol).setText("0")
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).setText("0")
    }
    /**
     * Leaves the voltage rows locked. With the over-protect and boost recovery rows hidden,
     * handleRelation skips every pair involving them and checks only equalization 14.60 against
     * boost 14.40, boost against float 13.80, and lvr 12.50 against lvd 11.00. Hidden fields still
     * get values because getParams sends every field whatever its visibility.
     */
    private fun setDefVrla(){
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).setText(EVoltageLevel.AUTO.v)
        llVoltageLevel.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).setText("15.50")

        llOverProtectVol.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).setText("14.60")
        llEqualizationChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).setText("14.40")
        llBoostChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvFloatVol).setText("13.80")
        llFloatVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).setText("13.20")
        llBoostRecoveryVol.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvLvr).setText("12.50")
        llLvr.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvLvd).setText("11.00")
        llLvd.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBatCapacity).setText("100")
        llBatCapacity.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvLowTemp).setText(ELowTemp.NORMAL_CHARGING.v)
        llLowTemp.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvTempCompensation).setText("4")
        llTempCompensation.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).setText("255")
        llMaxChargingCurrentLimit.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).setText(ESwitch.ENABLE.v)
        llAutoEqualizationCharge.setVisibility(View.VISIBLE)

        llLoadMode0.setVisibility(View.VISIBLE)
        llLoadMode1.setVisibility(View.GONE)
        llLoadMode2.setVisibility(View.GONE)
        llLoadMode3.setVisibility(View.GONE)
        llLoadMode4.setVisibility(View.GONE)

        requireView().findViewById<TextView>(R.id.tvLightControlVol).setText("0")
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).setText("0")
    }
    /**
     * Like setDefVrla, but the equalization row and the auto-equalization row are hidden with
     * auto-equalization set to DISABLE. Only boost 14.20 against float 13.80 and lvr 12.50 against
     * lvd 11.00 are then checked.
     */
    private fun setDefGel(){
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).setText(EVoltageLevel.AUTO.v)
        llVoltageLevel.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).setText("15.50")

        llOverProtectVol.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).setText("14.20")
        llEqualizationChargeVol.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).setText("14.20")
        llBoostChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvFloatVol).setText("13.80")
        llFloatVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).setText("13.20")
        llBoostRecoveryVol.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvLvr).setText("12.50")
        llLvr.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvLvd).setText("11.00")
        llLvd.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBatCapacity).setText("100")
        llBatCapacity.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvLowTemp).setText(ELowTemp.NORMAL_CHARGING.v)
        llLowTemp.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvTempCompensation).setText("4")
        llTempCompensation.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).setText("255")
        llMaxChargingCurrentLimit.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).setText(ESwitch.DISABLE.v)
        llAutoEqualizationCharge.setVisibility(View.GONE)

        llLoadMode0.setVisibility(View.VISIBLE)
        llLoadMode1.setVisibility(View.GONE)
        llLoadMode2.setVisibility(View.GONE)
        llLoadMode3.setVisibility(View.GONE)
        llLoadMode4.setVisibility(View.GONE)

        requireView().findViewById<TextView>(R.id.tvLightControlVol).setText("0")
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).setText("0")
    }

    /**
     * Sets the same values and row visibility as setDefVrla, using view lookups instead of the
     * synthetic view properties.
     */
    private fun setDefAgm() {
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).text = EVoltageLevel.AUTO.v
        requireView().findViewById<LinearLayout>(R.id.llVoltageLevel).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "15.50"
        requireView().findViewById<LinearLayout>(R.id.llOverProtectVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = "14.60"
        requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = "14.40"
        requireView().findViewById<LinearLayout>(R.id.llBoostChargeVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvFloatVol).text = "13.80"
        requireView().findViewById<LinearLayout>(R.id.llFloatVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text = "13.20"
        requireView().findViewById<LinearLayout>(R.id.llBoostRecoveryVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLvr).text = "12.50"
        requireView().findViewById<LinearLayout>(R.id.llLvr).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvLvd).text = "11.00"
        requireView().findViewById<LinearLayout>(R.id.llLvd).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBatCapacity).text = "100"
        requireView().findViewById<LinearLayout>(R.id.llBatCapacity).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLowTemp).text = ELowTemp.NORMAL_CHARGING.v
        requireView().findViewById<LinearLayout>(R.id.llLowTemp).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTempCompensation).text = "4"
        requireView().findViewById<LinearLayout>(R.id.llTempCompensation).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).text = "255"
        requireView().findViewById<LinearLayout>(R.id.llMaxChargingCurrentLimit).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text = ESwitch.ENABLE.v
        requireView().findViewById<LinearLayout>(R.id.llAutoEqualizationCharge).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "0"
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = "0"
    }

    /**
     * Same layout as setDefAgm with higher charge targets: equalization 14.80 and boost 14.60.
     */
    private fun setDefOpenLiquidLeadAcid() {
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).text = EVoltageLevel.AUTO.v
        requireView().findViewById<LinearLayout>(R.id.llVoltageLevel).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "15.50"
        requireView().findViewById<LinearLayout>(R.id.llOverProtectVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = "14.80"
        requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = "14.60"
        requireView().findViewById<LinearLayout>(R.id.llBoostChargeVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvFloatVol).text = "13.80"
        requireView().findViewById<LinearLayout>(R.id.llFloatVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text = "13.20"
        requireView().findViewById<LinearLayout>(R.id.llBoostRecoveryVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLvr).text = "12.50"
        requireView().findViewById<LinearLayout>(R.id.llLvr).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvLvd).text = "11.00"
        requireView().findViewById<LinearLayout>(R.id.llLvd).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBatCapacity).text = "100"
        requireView().findViewById<LinearLayout>(R.id.llBatCapacity).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLowTemp).text = ELowTemp.NORMAL_CHARGING.v
        requireView().findViewById<LinearLayout>(R.id.llLowTemp).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTempCompensation).text = "4"
        requireView().findViewById<LinearLayout>(R.id.llTempCompensation).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).text = "255"
        requireView().findViewById<LinearLayout>(R.id.llMaxChargingCurrentLimit).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text = ESwitch.ENABLE.v
        requireView().findViewById<LinearLayout>(R.id.llAutoEqualizationCharge).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "0"
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = "0"
    }

    /**
     * Lithium preset with lower thresholds. The level is fixed at VOL12 with its row hidden, the
     * over-protect and equalization rows are hidden, the low-temperature row is shown and
     * temperature compensation is hidden at 0. The pairs checked are boost 12.50 against float
     * 12.20 and lvr 10.50 against lvd 9.30.
     */
    private fun setDefThreeSTernary() {
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).text = EVoltageLevel.VOL12.v
        requireView().findViewById<LinearLayout>(R.id.llVoltageLevel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "12.80"
        requireView().findViewById<LinearLayout>(R.id.llOverProtectVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = "12.50"
        requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = "12.50"
        requireView().findViewById<LinearLayout>(R.id.llBoostChargeVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvFloatVol).text = "12.20"
        requireView().findViewById<LinearLayout>(R.id.llFloatVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text = "12.10"
        requireView().findViewById<LinearLayout>(R.id.llBoostRecoveryVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLvr).text = "10.50"
        requireView().findViewById<LinearLayout>(R.id.llLvr).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvLvd).text = "9.30"
        requireView().findViewById<LinearLayout>(R.id.llLvd).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBatCapacity).text = "100"
        requireView().findViewById<LinearLayout>(R.id.llBatCapacity).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLowTemp).text = ELowTemp.NORMAL_CHARGING.v
        requireView().findViewById<LinearLayout>(R.id.llLowTemp).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvTempCompensation).text = "0"
        requireView().findViewById<LinearLayout>(R.id.llTempCompensation).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).text = "255"
        requireView().findViewById<LinearLayout>(R.id.llMaxChargingCurrentLimit).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text = ESwitch.DISABLE.v
        requireView().findViewById<LinearLayout>(R.id.llAutoEqualizationCharge).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "0"
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = "0"
    }

  /**
   * Same visibility as setDefThreeSTernary and the same voltages as setDefCustom, except
   * over-protect at 14.50 instead of 14.40; it writes through the synthetic view properties
   * directly.
   */
  private fun setdefFourSLifepo4() {
    tvVoltageLevel.text = EVoltageLevel.VOL12.v
    llVoltageLevel.visibility = View.GONE
    tvOverProtectVol.text = "14.50"
    llOverProtectVol.visibility = View.GONE
    tvEqualizationChargeVol.text = "14.20"
    llEqualizationChargeVol.visibility = View.GONE
    tvBoostChargeVol.text = "14.20"
    llBoostChargeVol.visibility = View.VISIBLE
    tvFloatVol.text = "13.60"
    llFloatVol.visibility = View.VISIBLE
    tvBoostRecoveryVol.text = "13.20"
    llBoostRecoveryVol.visibility = View.GONE
    tvLvr.text = "12.00"
    llLvr.visibility = View.VISIBLE
    tvLvd.text = "10.80"
    llLvd.visibility = View.VISIBLE
    tvBatCapacity.text = "100"
    llBatCapacity.visibility = View.GONE
    tvLowTemp.text = ELowTemp.NORMAL_CHARGING.v
    llLowTemp.visibility = View.VISIBLE
    tvTempCompensation.text = "0"
    llTempCompensation.visibility = View.GONE
    tvMaxChargingCurrentLimit.text = "255"
    llMaxChargingCurrentLimit.visibility = View.VISIBLE
    tvAutoEqualizationCharge.text = ESwitch.DISABLE.v
    llAutoEqualizationCharge.visibility = View.GONE
    llLoadMode0.visibility = View.VISIBLE
    llLoadMode1.visibility = View.GONE
    llLoadMode2.visibility = View.GONE
    llLoadMode3.visibility = View.GONE
    llLoadMode4.visibility = View.GONE
    tvLightControlVol.text = "0"
    tvLightControlDelay.text = "0"
  }

    // Builds the hex parameter frame from the current field values; with data, the frame is wrapped in header and "ca" tail.
    private fun getParams(data: String?): String {
        // The order and widths here must match the offsets read by setParams1 and setParams2. The
        // first half holds battery, level, seven thresholds, filler, capacity, low temperature,
        // compensation, current, filler, auto-equalization and ten zeros; the second half starts
        // with load mode. onImportParamsEvent accepts exactly 128 characters and setUiParam splits
        // at half, so adding or widening a field shifts everything after it.
        var sb = StringBuilder()
        val batKey = getBatKey(requireView().findViewById<TextView>(R.id.tvBatName).text.toString())
        getBatType(batKey)
        // Only an upload passes data. Then the fixed ac b2 40 header goes in front and ca at the
        // end, while saved and exported strings, built with null, carry neither.
        if (data != null) {
            sb.append("ac")
            sb.append("b2")
            sb.append("40")
        }
        // The key comes from the displayed battery name; getBatKey gives -1 for a name outside the
        // seven presets.
        sb.append(scUtil.intToHex(batKey));
        sb.append(getVoltageLevelHex(requireView().findViewById<TextView>(R.id.tvVoltageLevel).text.toString()))
        // Each threshold goes through dightToHex with 2 and 4, and setParams1 reads each back as
        // four characters with hexToDigit and EDigitPlace.TWO.
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvFloatVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLvr).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLvd).text.toString(), 2, 4))
        // Four filler characters at offsets 32 to 35, which setParams1 steps over on its way to
        // the capacity at 36.
        sb.append("0000")
        sb.append(scUtil.strToHex(requireView().findViewById<TextView>(R.id.tvBatCapacity).text.toString(), 4))
        sb.append(getLowTempHex(requireView().findViewById<TextView>(R.id.tvLowTemp).text.toString()));
        sb.append(scUtil.strToHex(requireView().findViewById<TextView>(R.id.tvTempCompensation).text.toString(), 2))
        LogUtil.e(scUtil.strToHex(requireView().findViewById<TextView>(R.id.tvTempCompensation).text.toString(), 2) + "=--我是温度补偿系数")
        val format = DecimalFormat("#")
        var fs =
            format.format(requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).text.toString().toDouble() * 10)
        sb.append(scUtil.strToHex(fs, 4))
        LogUtil.e(scUtil.strToHex(fs, 4) + "=--我是最大充电电流限制")
        // Four more filler characters at 48 to 51, which setParams1 passes in two-character steps
        // before the auto-equalization byte at 52.
        sb.append("0000")
        LogUtil.e(requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text.toString() + "是否自动均衡充电")
        sb.append(getAutoEqualizationChargeHex(requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text.toString()))
        // Ten zero characters close the first half at offset 64.
        sb.append("0000000000")
        // Load mode opens the second half at its offset 0. An empty tvLoadMode, which setParams2
        // leaves when the received mode is invalid, encodes as HOUR24_ON.
        sb.append(getLoadModeHex(requireView().findViewById<TextView>(R.id.tvLoadMode).text.toString()))
        sb.append("00")
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLightControlVol).text.toString(), 2, 4))
        sb.append("00")
        // The two durations sit at second-half offsets 10 and 14 with a zero byte after each,
        // where setParams2 reads them with hexToDurHour and hexToDurMin.
        sb.append(
            scUtil.timeDurToHex(
                requireView().findViewById<TextView>(R.id.tvOpenTimeAfterDarkHour).text.toString(),
                requireView().findViewById<TextView>(R.id.tvOpenTimeAfterDarkMin).text.toString()
            )
        )
        sb.append("00")
        sb.append(
            scUtil.timeDurToHex(
                requireView().findViewById<TextView>(R.id.tvOpenTimeBeforeDawnHour).text.toString(),
                requireView().findViewById<TextView>(R.id.tvOpenTimeBeforeDawnMin).text.toString()
            )
        )
        sb.append("00")
        // setParams2 blanks this field and refills it only on valid data; writing 0 here, on
        // screen as well, keeps toInt from failing on empty text.
        if (requireView().findViewById<TextView>(R.id.tvLightControlDelay).text.toString() == "") {
            requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = "0"
        }
        sb.append(scUtil.intToHex(requireView().findViewById<TextView>(R.id.tvLightControlDelay).text.toString().toInt()))

        // Sixteen zero bytes pad the second half up to the password.
        for (i in 1..16) {
            sb.append("00")
        }
        LogUtil.e(sb.toString() + " ==设置参数")
        // A six-character password adds one strToHex pair per character; anything else, including
        // null for saved or exported strings, adds six zero pairs, so the length is the same
        // either way.
        if (data != null && data.length == 6) {
            for (x in data) {
                sb.append(scUtil.strToHex(x.toString(), 2))
            }
        } else {
            for (x in 0..5) {
                sb.append("00")
            }
        }
        if (data != null) {
            sb.append("ca")
        }
        return sb.toString()
    }

    /**
     * The password is stored before the device check, so it is remembered even when the last
     * connection lists no device. The framed string is then sent with SINGLE_SET_PARAMS.
     */
    private fun uploadPvParams(data: String) {
        FileUtil.saveData(PWD_CO, data)
        // With no device in the last connection's list, nothing is sent and a message is shown
        // instead.
        if (bleUtil.lastConnect.singleDeviceList.size != 0) {
            var params = getParams(data)
            LogUtil.e(params + " =设置参数=");
            scUtil.txNormalSend(ERxType.SINGLE_SET_PARAMS, params)
        } else {
            showToast(R.string.m_set_no_dev)
        }
    }

    // Checks the ordering of the visible voltage thresholds; shows an alert and returns false on the first violation.
    private fun handleRelation(): Boolean {
        // Pairs are checked from over-protect down to lvd, each only when both of its rows are
        // visible, so presets that hide rows skip every pair touching them. The first failing pair
        // shows an alert carrying the upper field's id and ends the check with false; true means
        // every checked pair passed. Over-protect against equalization fails on a result of zero
        // or less.
        if (requireView().findViewById<LinearLayout>(R.id.llOverProtectVol).visibility == View.VISIBLE && requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility == View.VISIBLE) {
            if (scUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString()
                ) <= 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "过充保护电压必须大于均衡充电电压",
                    null
                )
                return false
            }
        }
        // This pair and the boost recovery against lvr pair fail only on a negative getDifference
        // result, so a zero result passes here; the other four pairs also reject zero. Custom
        // loads 14.20 for both equalization and boost with both rows visible.
        if (requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility == View.VISIBLE && requireView().findViewById<LinearLayout>(R.id.llBoostChargeVol).visibility == View.VISIBLE) {
            if (scUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString()
                ) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).id,
                    R.layout.dialog_alert,
                    "均衡充电电压必须大于提升充电电压",
                    null
                )
                return false
            }
        }
        if (requireView().findViewById<LinearLayout>(R.id.llBoostChargeVol).visibility == View.VISIBLE && requireView().findViewById<LinearLayout>(R.id.llFloatVol).visibility == View.VISIBLE) {
            if (scUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvFloatVol).text.toString()
                ) <= 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).id,
                    R.layout.dialog_alert,
                    "提升充电电压必须大于浮充电压",
                    null
                )
                return false
            }
        }
        if (requireView().findViewById<LinearLayout>(R.id.llFloatVol).visibility == View.VISIBLE && requireView().findViewById<LinearLayout>(R.id.llBoostRecoveryVol).visibility == View.VISIBLE) {
            if (scUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvFloatVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text.toString()
                ) <= 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvFloatVol).id,
                    R.layout.dialog_alert,
                    "浮充电压必须大于提升恢复电压",
                    null
                )
                return false
            }
        }
        if (requireView().findViewById<LinearLayout>(R.id.llBoostRecoveryVol).visibility == View.VISIBLE && requireView().findViewById<LinearLayout>(R.id.llLvr).visibility == View.VISIBLE) {
            if (scUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLvr).text.toString()
                ) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).id,
                    R.layout.dialog_alert,
                    "提升恢复电压必须大于低压保护恢复电压",
                    null
                )
                return false
            }
        }
        if (requireView().findViewById<LinearLayout>(R.id.llLvr).visibility == View.VISIBLE && requireView().findViewById<LinearLayout>(R.id.llLvd).visibility == View.VISIBLE) {
            if (scUtil.getDifference(requireView().findViewById<TextView>(R.id.tvLvr).text.toString(), requireView().findViewById<TextView>(R.id.tvLvd).text.toString()) <= 0) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvLvr).id,
                    R.layout.dialog_alert,
                    "低压保护恢复电压必须大于低压保护电压",
                    null
                )
                return false
            }
        }
        return true
    }

    /**
     * Rebuilds the label used in the duration picker lists, hour text plus hour suffix plus minute
     * text plus minute suffix, so onClick can find the matching option. A null or empty view gives
     * the zero-hour zero-minute label instead.
     */
    private fun getDurTime(hourView: TextView?, minView: TextView?) =
        if (hourView != null && !hourView.text.toString()
                .equals("", true) && minView != null && !minView.text.toString().equals("", true)
        ) hourView.text.toString() + getString(R.string.f_hour) + minView.text.toString() + getString(
            R.string.f_min
        )
        else "0" + getString(R.string.f_hour) + "0" + getString(R.string.f_min)

    /**
     * Reverses that label for hours: the text before the first hour suffix, or 0 when the item
     * does not end with the suffix.
     */
    private fun getDurHour(hour: String) =
        if (!hour.endsWith(getString(R.string.f_hour))) "0" else hour.substring(
            0,
            hour.indexOf(getString(R.string.f_hour))
        )

    /**
     * Same as getDurHour for minutes: the text before the first minute suffix, or 0 when the item
     * does not end with it.
     */
    private fun getDurMin(min: String) =
        if (!min.endsWith(getString(R.string.f_min))) "0" else min.substring(
            0,
            min.indexOf(getString(R.string.f_min))
        )

    // Index of the given brightness in the percent list, or the last index if absent.
    private fun getPercentIndex(bright: String): Int {
        // Matching is exact string equality. An empty mPercents list yields -1, because the
        // default is size minus one.
        var index = scUtil.mPercents.size - 1
        for (i in 0 until scUtil.mPercents.size) {
            if (scUtil.mPercents[i] == bright) {
                index = i
                break
            }
        }
        return index
    }

  /**
   * The reverse of getBatNameByIndex. Any other name, including empty text, gives -1, and
   * getParams passes that straight to intToHex.
   */
  private fun getBatKey(batName: String): Int {
    when (batName) {
      EBattery.CUSTOM.v -> return EBattery.CUSTOM.k
      EBattery.VRLA.v -> return EBattery.VRLA.k
      EBattery.GEL.v -> return EBattery.GEL.k
      EBattery.AGM.v -> return EBattery.AGM.k
      EBattery.OPEN_LIQUID_LEAD_ACID.v -> return EBattery.OPEN_LIQUID_LEAD_ACID.k
      EBattery.THREE_S_TERNARY.v -> return EBattery.THREE_S_TERNARY.k
      EBattery.FOUR_S_LIFEPO4.v -> return EBattery.FOUR_S_LIFEPO4.k
    }
    return -1
  }

  /**
   * Maps the displayed label to its code. Text matching none of the five labels encodes as VOL12,
   * not AUTO.
   */
  private fun getVoltageLevelHex(votageLevel: String): String {
    val vl = if (votageLevel == EVoltageLevel.AUTO.v) {
      EVoltageLevel.AUTO.k
    } else if (votageLevel == EVoltageLevel.VOL12.v) {
      EVoltageLevel.VOL12.k
    } else if (votageLevel == EVoltageLevel.VOL24.v) {
      EVoltageLevel.VOL24.k
    } else if (votageLevel == EVoltageLevel.VOL36.v) {
      EVoltageLevel.VOL36.k
    } else if (votageLevel == EVoltageLevel.VOL48.v) {
      EVoltageLevel.VOL48.k
    } else {
      EVoltageLevel.VOL12.k
    }
    return scUtil.intToHex(vl)
  }

  /**
   * Text other than the two labels defaults to NORMAL_CHARGING.
   */
  private fun getLowTempHex(lowTemp: String): String {
    val key = if (lowTemp == ELowTemp.NORMAL_CHARGING.v) {
      ELowTemp.NORMAL_CHARGING.k
    } else if (lowTemp == ELowTemp.NO_CHARGING.v) {
      ELowTemp.NO_CHARGING.k
    } else {
      ELowTemp.NORMAL_CHARGING.k
    }
    return scUtil.intToHex(key)
  }

  /**
   * The DISABLE branch and the fallback both give DISABLE, so only the exact ENABLE label sends
   * the enable code.
   */
  private fun getAutoEqualizationChargeHex(autoEqualizationCharge: String): String {
    val key = if (autoEqualizationCharge == ESwitch.ENABLE.v) {
      ESwitch.ENABLE.k
    } else if (autoEqualizationCharge == ESwitch.DISABLE.v) {
      ESwitch.DISABLE.k
    } else {
      ESwitch.DISABLE.k
    }
    LogUtil.e(key.toString() + "是否沁阳呀")
    return scUtil.intToHex(key)
  }

  /**
   * Empty or unknown labels encode as HOUR24_ON.
   */
  private fun getLoadModeHex(loadModeName: String): String {
    val lm = if (loadModeName == ELoadMode.HOUR24_ON.v) {
      ELoadMode.HOUR24_ON.k
    } else if (loadModeName == ELoadMode.MANUAL_ON.v) {
      ELoadMode.MANUAL_ON.k
    } else if (loadModeName == ELoadMode.MANUAL_OFF.v) {
      ELoadMode.MANUAL_OFF.k
    } else if (loadModeName == ELoadMode.CLOCK_CONTROL.v) {
      ELoadMode.CLOCK_CONTROL.k
    } else if (loadModeName == ELoadMode.LIGHT_TIME_CONTROL.v) {
      ELoadMode.LIGHT_TIME_CONTROL.k
    } else {
      ELoadMode.HOUR24_ON.k
    }
    return scUtil.intToHex(lm)
  }

    /**
     * 根据类型及用户界面获取实际电池类型
     */
    private fun getBatType(batNameIndex: Int): EBatteryType {
        // Custom maps to CUSTOM, VRLA, GEL, AGM and the open lead-acid preset to LEAD_BAT, and
        // THREE_S_TERNARY and FOUR_S_LIFEPO4 to LITHIUM_BAT; unknown codes fall back to CUSTOM.
        if (batNameIndex == EBattery.CUSTOM.k) {
            return EBatteryType.CUSTOM
        } else if (batNameIndex == EBattery.VRLA.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.GEL.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.AGM.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.GEL.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.OPEN_LIQUID_LEAD_ACID.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.THREE_S_TERNARY.k) {
            return EBatteryType.LITHIUM_BAT
        } else if (batNameIndex == EBattery.FOUR_S_LIFEPO4.k) {
            return EBatteryType.LITHIUM_BAT
        }
        return EBatteryType.CUSTOM
    }

    /**
     * Unknown codes map to the Custom name, so setParams1 then applies the Custom preset and
     * unlocks the voltage rows.
     */
    private fun getBatNameByIndex(batNameIndex: Int): String {
        if (batNameIndex == EBattery.CUSTOM.k) {
            return EBattery.CUSTOM.v
        } else if (batNameIndex == EBattery.VRLA.k) {
            return EBattery.VRLA.v
        } else if (batNameIndex == EBattery.GEL.k) {
            return EBattery.GEL.v
        } else if (batNameIndex == EBattery.AGM.k) {
            return EBattery.AGM.v
        } else if (batNameIndex == EBattery.OPEN_LIQUID_LEAD_ACID.k) {
            return EBattery.OPEN_LIQUID_LEAD_ACID.v
        } else if (batNameIndex == EBattery.THREE_S_TERNARY.k) {
            return EBattery.THREE_S_TERNARY.v
        } else if (batNameIndex == EBattery.FOUR_S_LIFEPO4.k) {
            return EBattery.FOUR_S_LIFEPO4.v
        }
        return EBattery.CUSTOM.v
    }

    /**
     * Any code other than ENABLE's key gives the DISABLE label.
     */
    fun getAutoEqualizationCharge(index: Int): String {
        if (index == ESwitch.DISABLE.k) {
            return ESwitch.DISABLE.v
        } else if (index == ESwitch.ENABLE.k) {
            return ESwitch.ENABLE.v
        }
        return ESwitch.DISABLE.v
    }

    /**
     * Unlike mLoadModeListener, this starts from the numeric key received in setParams2 and
     * returns the label for tvLoadMode. All rows are hidden first; an unknown key shows row 0 and
     * returns HOUR24_ON, so exactly one row is visible afterwards.
     */
    fun setLoadMode(k: Int): String {
        requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.GONE
        var v = ELoadMode.HOUR24_ON.v
        if (k == ELoadMode.HOUR24_ON.k) {
            v = ELoadMode.HOUR24_ON.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        } else if (k == ELoadMode.MANUAL_ON.k) {
            v = ELoadMode.MANUAL_ON.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.VISIBLE
        } else if (k == ELoadMode.MANUAL_OFF.k) {
            v = ELoadMode.MANUAL_OFF.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.VISIBLE
        } else if (k == ELoadMode.CLOCK_CONTROL.k) {
            v = ELoadMode.CLOCK_CONTROL.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.VISIBLE
        } else if (k == ELoadMode.LIGHT_TIME_CONTROL.k) {
            v = ELoadMode.LIGHT_TIME_CONTROL.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        }
        return v
    }

    /**
     * Visibility and a tag of 1 or 0 are always set together, so the tag mirrors whether the view
     * is shown.
     */
    private fun setViewStatus(view: View, status: Boolean) {
        if (status) {
            view.visibility = View.VISIBLE
            view.tag = 1
        } else {
            view.visibility = View.GONE
            view.tag = 0
        }
    }

    /**
     * Splits at half the length, so a 128-character string gives two 64-character halves whose
     * offsets each restart at 0; with an odd length the extra character goes to the second half.
     */
    private fun setUiParam(data: String) {
        setParams1(data.substring(0, data.length / 2))
        setParams2(data.substring(data.length / 2, data.length))
    }

    private fun setUiParams(paramsArr: SparseArray<String>) {
        // Handles a keyed SparseArray instead of a positional string. Keys are matched one by one,
        // so missing keys leave fields untouched and unknown keys are ignored; key 0 also sets the
        // type label and hands the raw value to batClickHandle.
        val size = paramsArr.size()
        for (i in 0 until size) {
            val key = paramsArr.keyAt(i)
            val value = paramsArr.valueAt(i)

            when (key) {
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
                // Keys 38 and 68 both feed the light-control delay. SparseArray iterates keys in
                // ascending order, so when both are present 68 wins.
                38, 68 -> view!!.findViewById<TextView>(R.id.tvLightControlDelay).text = scUtil.hexToStr(value)
            }
        }
    }

    // Parses incoming parameter strings on the UI thread and updates the matching text views for
    // battery, voltage, temperature and lighting-control settings.
    internal fun setParams1(data: String) {
        // Offsets count hex characters within the first half: 0 battery, 2 voltage level, 4 to 28
        // the seven thresholds at four characters each, 36 capacity, 40 low temperature, 42
        // compensation, 44 current and 52 auto-equalization; any other offset advances by two. A
        // field is applied only when scUtil.isValidData accepts it, and the string must be long
        // enough for every field the loop reaches.
        LogUtil.e("实况接收第四页 coparams")
        ThreadUtils.ui(Runnable {
            var i = 0
            while (i < data.length) {
                when (i) {
                    //电池类型
                    0 -> {
                        // The battery comes first on purpose: setBatDef loads the preset's values
                        // and visibility, and device values parsed afterwards overwrite them, so a
                        // field rejected by isValidData keeps the preset's value.
                        val hex = data.substring(i, i + 2)
                        val dec = ByteUtils.hexToInt(hex)
                        LogUtil.e("$hex=电池类型=")
                        val batName = getBatNameByIndex(dec)
                        tvBatName.text = batName
                        setBatDef(batName)
                        i += 2
                    }

                    //电压等级
                    2 -> {
                        val hex = data.substring(i, i + 2)
                        if (scUtil.isValidData(hex)) {
                            val dec = ByteUtils.hexToInt(hex)
                            val indexMax = mVoltageLevelList.size - 1
                            // A code outside 0 to 4 shows the f_auto string; otherwise the code
                            // indexes mVoltageLevelList, so 2 shows VOL24.
                            if (dec < 0 || indexMax < dec) tvVoltageLevel.text =
                                getString(R.string.f_auto) else tvVoltageLevel.text =
                                mVoltageLevelList[dec]
                        }
                        i += 2
                    }

                    //过压保护电压
                    4 -> {
                        val hex = data.substring(i, i + 4)
                        LogUtil.e("$hex=过压保护电压")
                        if (scUtil.isValidData(hex)) {
                            tvOverProtectVol.text = scUtil.hexToDigit(hex, EDigitPlace.TWO)
                        }
                        i += 4
                    }

                    //均衡充电电压
                    8 -> {
                        val hex = data.substring(i, i + 4)
                        LogUtil.e("$hex=均衡充电电压")
                        if (scUtil.isValidData(hex)) {
                            tvEqualizationChargeVol.text = scUtil.hexToDigit(hex, EDigitPlace.TWO)
                        }
                        i += 4
                    }

                    //提升充电电压
                    12 -> {
                        val hex = data.substring(i, i + 4)
                        LogUtil.e("$hex=提升充电电压")
                        if (scUtil.isValidData(hex)) {
                            tvBoostChargeVol.text = scUtil.hexToDigit(hex, EDigitPlace.TWO)
                        }
                        i += 4
                    }

                    //浮充充电电压
                    16 -> {
                        val hex = data.substring(i, i + 4)
                        LogUtil.e("$hex=浮充电压")
                        if (scUtil.isValidData(hex)) {
                            tvFloatVol.text = scUtil.hexToDigit(hex, EDigitPlace.TWO)
                        }
                        i += 4
                    }

                    //提升恢复电压
                    20 -> {
                        val hex = data.substring(i, i + 4)
                        LogUtil.e("$hex=提升恢复电压")
                        if (scUtil.isValidData(hex)) {
                            tvBoostRecoveryVol.text = scUtil.hexToDigit(hex, EDigitPlace.TWO)
                        }
                        i += 4
                    }

                    //低压恢复电压
                    24 -> {
                        val hex = data.substring(i, i + 4)
                        LogUtil.e("$hex=低压恢复电压")
                        if (scUtil.isValidData(hex)) {
                            tvLvr.text = scUtil.hexToDigit(hex, EDigitPlace.TWO)
                        }
                        i += 4
                    }

                    //低压保护电压
                    28 -> {
                        val hex = data.substring(i, i + 4)
                        LogUtil.e("$hex=低压保护电压")
                        if (scUtil.isValidData(hex)) {
                            tvLvd.text = scUtil.hexToDigit(hex, EDigitPlace.TWO)
                        }
                        i += 4
                    }

                    //电池容量
                    36 -> {
                        val hex = data.substring(i, i + 4)
                        LogUtil.e("$hex=电池容量")
                        if (scUtil.isValidData(hex)) {
                            tvBatCapacity.text = scUtil.hexToStr(hex)
                        }
                        i += 4
                    }

                    //低温禁止充电
                    40 -> {
                        val hex = data.substring(i, i + 2)
                        LogUtil.e("$hex=低温禁止充电")
                        if (scUtil.isValidData(hex)) {
                            // Codes other than the two keys leave the preset's text.
                            when (ByteUtils.hexToInt(hex)) {
                                ELowTemp.NORMAL_CHARGING.k -> {
                                    tvLowTemp.text = ELowTemp.NORMAL_CHARGING.v
                                }

                                ELowTemp.NO_CHARGING.k -> {
                                    tvLowTemp.text = ELowTemp.NO_CHARGING.v
                                }
                            }
                        }
                        i += 2
                    }

                    //温度补偿系数
                    42 -> {
                        val hex = data.substring(i, i + 2)
                        LogUtil.e("$hex=温度补偿系数")
                        if (scUtil.isValidData(hex)) {
                            val re = ByteUtils.hexToInt(hex).toString()
                            // A parsed 7 is in the list and shown as 7; a parsed 0 or 12 is not,
                            // and shows 4.
                            if (mTempCompensationList.indexOf(re) != -1) {
                                tvTempCompensation.text = re
                            } else {
                                tvTempCompensation.text = "4"
                            }
                        }
                        i += 2
                    }

                    //最大充电电流限制
                    44 -> {
                        val hex = data.substring(i, i + 4)
                        if (scUtil.isValidData(hex)) {
                            // Current is carried in tenths: a field worth 255 displays 25.5.
                            val amps = ByteUtils.hexToInt(hex).toDouble() / 10
                            val re = "$amps"
                            LogUtil.e("$re==最大充电电流限制====")
                            tvMaxChargingCurrentLimit.text = re
                        }
                        i += 4
                    }

                    //自动均衡充电开关
                    52 -> {
                        val hex = data.substring(i, i + 2)
                        LogUtil.e("$hex=自动均衡充电开关")
                        if (scUtil.isValidData(hex)) {
                            val re = getAutoEqualizationCharge(ByteUtils.hexToInt(hex))
                            tvAutoEqualizationCharge.text = re
                        }
                        i += 2
                    }

                    else -> {
                        i += 2
                    }
                }
            }
        })
    }

    /**
     * Views are blanked or given defaults first, so fields that are missing or invalid in this
     * half show blank text, an after-dark duration of 4 and 0, or a before-dawn duration of 0 and
     * 0, rather than older values. Known offsets are 0 load mode, 4 light-control voltage, 10 and
     * 14 the two durations and 18 the delay, and the work runs on the UI thread like setParams1.
     */
    internal fun setParams2(data: String) {
        ThreadUtils.ui(Runnable {
            tvLoadMode.text = ""
            tvLightControlVol.text = ""
            tvOpenTimeAfterDarkHour.text = "4"
            tvOpenTimeAfterDarkMin.text = "0"
            tvOpenTimeBeforeDawnHour.text = "0"
            tvOpenTimeBeforeDawnMin.text = "0"
            tvLightControlDelay.text = ""

            var i = 0
            while (i < data.length) {
                when (i) {
                    //负载控制模式
                    0 -> {
                        val hex = data.substring(i, i + 2)
                        LogUtil.e("$hex =负载控制模式")
                        if (scUtil.isValidData(hex)) {
                            val loadMode = ByteUtils.hexToInt(hex)
                            // setLoadMode also switches the visible mode row, so this line changes
                            // the layout as well as the label.
                            tvLoadMode.text = setLoadMode(loadMode)
                        }
                        i += 2
                    }

                    //光控电压
                    4 -> {
                        val hex = data.substring(i, i + 4)
                        LogUtil.e("$hex =光控电压")
                        if (scUtil.isValidData(hex)) {
                            tvLightControlVol.text = scUtil.hexToDigit(hex, EDigitPlace.TWO)
                        }
                        i += 4
                    }

                    //日落后时段设置
                    10 -> {
                        val hex = data.substring(i, i + 2)
                        LogUtil.e("$hex =日落后时段设置")
                        if (scUtil.isValidData(hex)) {
                            // One hex byte yields both the hour and the minute, through two
                            // separate scUtil helpers.
                            tvOpenTimeAfterDarkHour.text = scUtil.hexToDurHour(hex)
                            tvOpenTimeAfterDarkMin.text = scUtil.hexToDurMin(hex)
                        }
                        i += 2
                    }

                    //日出前时段设置
                    14 -> {
                        val hex = data.substring(i, i + 2)
                        LogUtil.e("$hex =日出前时段设置")
                        if (scUtil.isValidData(hex)) {
                            tvOpenTimeBeforeDawnHour.text = scUtil.hexToDurHour(hex)
                            tvOpenTimeBeforeDawnMin.text = scUtil.hexToDurMin(hex)
                        }
                        i += 2
                    }

                    //inductionDelay
                    18 -> {
                        val hex = data.substring(i, i + 2)
                        LogUtil.e("$hex =inductionDelay")
                        if (scUtil.isValidData(hex)) {
                            tvLightControlDelay.text = scUtil.hexToStr(hex)
                        }
                        i += 2
                    }

                    // four-character fields that are skipped
                    44, 48 -> {
                        i += 4
                    }

                    else -> {
                        i += 2
                    }
                }
            }
        })
    }

    // Click handling for the parameter rows, which opens the matching pickers or value
    // dialogs.
    override fun onClick(v: View?) {
        // Pickers open at the current text's index, or at 0 when the text is not in their list.
        // Value dialogs start from the current text, or from a fixed default when it is empty, and
        // answer through mOnResultListner with the field id passed here.
        when (v?.id) {
            // Both buttons first ask BleUtil.checkBleStatus and stop when it returns false.
            R.id.btnUserPwd -> {
                if (!BleUtil.instance().checkBleStatus(context))
                    return
                PwdChangeDialog.show(context, btnUserPwd.id, "", mOnResultListner)
            }
            R.id.btnSetParams -> {
                if (!BleUtil.instance().checkBleStatus(context))
                    return
                setCoParams()
            }
            R.id.tvLowTemp, R.id.tvLowTempSel -> {
                val selStr = tvLowTemp.text.toString()
                LogUtil.e(mLowTempList.toString())
                val selectedOptions = mLowTempList.indexOf(selStr)
                LogUtil.e("$selStr==${selectedOptions}")
                mLowTempPick = OptionPickerView(context).apply {
                    setOptions(mLowTempList)
                    setCurrentOptions(if (selectedOptions == -1) 0 else selectedOptions)
                    setOnWheelListener(mLowTempListener)
                    showAtBottom()
                }
            }
            R.id.llOpenTimeAfterDark -> {
                // The selection defaults to indices 4 and 0 when no option matches, in line with
                // the 4 and 0 that setParams2 writes into these views. Each option's hour and
                // minute labels are joined and compared with the label getDurTime rebuilds from
                // the views.
                var sel1 = 4
                var sel2 = 0
                for (i in 0 until scUtil.mMins12.size)
                    for (j in 0 until scUtil.mMins12[i].size)
                        if (scUtil.mHours12[i] + scUtil.mMins12[i][j] == getDurTime(this.tvOpenTimeAfterDarkHour,this.tvOpenTimeAfterDarkMin)) {
                            sel1 = i
                            sel2 = j
                            break
                        }
                mLoadModeTimeDurPick1 = show12HourPickerView(sel1, sel2)
            }
            R.id.llOpenTimeBeforeDawn -> {
                // Same search for the before-dawn duration, defaulting to indices 0 and 0.
                var sel1 = 0
                var sel2 = 0
                for (i in 0 until scUtil.mMins12.size)
                    for (j in 0 until scUtil.mMins12[i].size)
                        if (scUtil.mHours12[i] + scUtil.mMins12[i][j] == getDurTime(tvOpenTimeBeforeDawnHour,tvOpenTimeBeforeDawnMin)) {
                            sel1 = i
                            sel2 = j
                            break
                        }
                mLoadModeTimeDurPick2 = show12HourPickerView(sel1, sel2)
            }
            R.id.tvLoadMode, R.id.tvLoadModeSel -> {
                val selStr = tvLoadMode.text.toString()
                val selectedOptions = mLoadModeList.indexOf(selStr)
                mLoadModePick = OptionPickerView(context).apply {
                    setOptions(mLoadModeList)
                    setCurrentOptions(if (selectedOptions == -1) 0 else selectedOptions)
                    setOnWheelListener(mLoadModeListener)
                    showAtBottom()
                }
            }
            R.id.tvBatName, R.id.tvBatSel, R.id.tvBatTypeName -> {
                val selStr = tvBatName.text.toString()
                val selectedOptions = mBatList.indexOf(selStr)
                LogUtil.e("$selectedOptions=$selStr")
                // No picker opens when the displayed battery name is not one of the seven presets,
                // for example when the label is empty.
                if (selectedOptions == -1) return
                mBatPick = OptionPickerView(context).apply {
                    setOptions(mBatList)
                    setCurrentOptions(selectedOptions)
                    setOnWheelListener(mBatListener)
                    showAtBottom()
                }
            }
            // Capacity is entered between 10 and 100000 with unit AH, starting from 100 when
            // empty. Its result still runs through handleRelation, although capacity is not part
            // of the chain.
            R.id.tvBatCapacity, R.id.tvBatCapacitySel -> {
                var value = tvBatCapacity.text.toString()
                if (value.isEmpty()) value = "100"
                CommonDialog.show(
                    context,
                    R.id.tvBatCapacity,
                    R.layout.dialog_common,
                    "10",
                    "100000",
                    value,
                    "AH",
                    0,
                    mOnResultListner
                )
            }
            R.id.tvVoltageLevel, R.id.tvVoltageLevelSel -> {
                val selStr = tvVoltageLevel.text.toString()
                val selectedOptions = mVoltageLevelList.indexOf(selStr)
                mVotageLevelPick = OptionPickerView(context).apply {
                    setOptions(mVoltageLevelList)
                    setCurrentOptions(if (selectedOptions == -1) 0 else selectedOptions)
                    setOnWheelListener(mVoltageLevelListener)
                    showAtBottom()
                }
            }
            // Bounds per threshold: boost and equalization 10.00 to 64.00, float and boost
            // recovery 9.20 to 63.80, over-protect 11.00 to 66.00, lvd and lvr 9.00 to 60.00. The
            // dialogs enforce bounds per field, while ordering between fields is left to
            // handleRelation.
            R.id.tvBoostChargeVol, R.id.tvBoostChargeVolSel -> {
                var value = tvBoostChargeVol.text.toString()
                if (value.isEmpty()) value = "14.20"
                CommonDialog.show(
                    context,
                    R.id.tvBoostChargeVol,
                    R.layout.dialog_common,
                    "10.00",
                    "64.00",
                    value,
                    "V",
                    2,
                    mOnResultListner
                )
            }
            R.id.tvFloatVol, R.id.tvFloatVolSel -> {
                var value = tvFloatVol.text.toString()
                if (value.isEmpty()) value = "13.60"
                CommonDialog.show(
                    context,
                    R.id.tvFloatVol,
                    R.layout.dialog_common,
                    "9.20",
                    "63.80",
                    value,
                    "V",
                    2,
                    mOnResultListner
                )
            }
            R.id.tvAutoEqualizationCharge, R.id.tvAutoEqualizationChargeSel -> {
                val tvAutoEqualizationCharge = requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge)
                val selStr = tvAutoEqualizationCharge.text.toString()
                val selectedOptions = mAutoEqualizationChargeList.indexOf(selStr)
                LogUtil.e("$selStr==${ESwitch.DISABLE.v}")
                // The equalization row is synced with the current label, compared ignoring case,
                // before the picker opens, so the row matches the saved choice even when the
                // picker is dismissed without a submit.
                if (selStr.equals(ESwitch.DISABLE.v, true)) {
                    val llEqualizationChargeVol = requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                    llEqualizationChargeVol.visibility = View.GONE
                } else {
                    val llEqualizationChargeVol = requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                    llEqualizationChargeVol.visibility = View.VISIBLE
                }
                mAutoEqualizationChargePick = OptionPickerView(context).apply {
                    setOptions(mAutoEqualizationChargeList)
                    setCurrentOptions(if (selectedOptions == -1) 0 else selectedOptions)
                    setOnWheelListener(mAutoEqualizationChargeListener)
                    showAtBottom()
                }
            }
            R.id.tvEqualizationChargeVol, R.id.tvEqualizationChargeVolSel -> {
                var value = tvEqualizationChargeVol.text.toString()
                if (value.isEmpty()) value = "14.20"
                CommonDialog.show(
                    context,
                    R.id.tvEqualizationChargeVol,
                    R.layout.dialog_common,
                    "10.00",
                    "64.00",
                    value,
                    "V",
                    2,
                    mOnResultListner
                )
            }
            // Presets that write 0 open this picker at its first entry, 1, because 0 is not in the
            // list.
            R.id.tvTempCompensation, R.id.tvLTempCompensationSel -> {
                val tvTempCompensation = requireView().findViewById<TextView>(R.id.tvTempCompensation)
                val selStr = tvTempCompensation.text.toString()
                val selectedOptions = mTempCompensationList.indexOf(selStr)
                mTempCompensationPick = OptionPickerView(context).apply {
                    setOptions(mTempCompensationList)
                    setCurrentOptions(if (selectedOptions == -1) 0 else selectedOptions)
                    setOnWheelListener(mTempCompensationListener)
                    showAtBottom()
                }
            }
            R.id.tvOverProtectVol, R.id.tvOverProtectVolSel -> {
                var value = tvOverProtectVol.text.toString()
                if (value.isEmpty()) value = "14.50"
                CommonDialog.show(
                    context,
                    R.id.tvOverProtectVol,
                    R.layout.dialog_common,
                    "11.00",
                    "66.00",
                    value,
                    "V",
                    2,
                    mOnResultListner
                )
            }
            R.id.tvLvd, R.id.tvLvdSel -> {
                var value = tvLvd.text.toString()
                if (value.isEmpty()) value = "10.80"
                CommonDialog.show(
                    context,
                    R.id.tvLvd,
                    R.layout.dialog_common,
                    "9.00",
                    "60.00",
                    value,
                    "V",
                    2,
                    mOnResultListner
                )
            }
            R.id.tvLvr, R.id.tvLvrSel -> {
                var value = tvLvr.text.toString()
                if (value.isEmpty()) value = "12.00"
                CommonDialog.show(
                    context,
                    R.id.tvLvr,
                    R.layout.dialog_common,
                    "9.00",
                    "60.00",
                    value,
                    "V",
                    2,
                    mOnResultListner
                )
            }
            R.id.tvBoostRecoveryVol, R.id.tvBoostRecoveryVolSel -> {
                var value = tvBoostRecoveryVol.text.toString()
                if (value.isEmpty()) value = "13.20"
                CommonDialog.show(
                    context,
                    R.id.tvBoostRecoveryVol,
                    R.layout.dialog_common,
                    "9.20",
                    "63.80",
                    value,
                    "V",
                    2,
                    mOnResultListner
                )
            }
            // Current is entered between 0 and 1000 A; getParams later multiplies the chosen value
            // by ten before encoding it.
            R.id.tvMaxChargingCurrentLimit, R.id.tvMaxChargingCurrentLimitSel -> {
                var value = tvMaxChargingCurrentLimit.text.toString()
                if (value.isEmpty()) value = "100"
                CommonDialog.show(
                    context,
                    R.id.tvMaxChargingCurrentLimit,
                    R.layout.dialog_common,
                    "0",
                    "1000",
                    value,
                    "A",
                    1,
                    mOnResultListner
                )
            }
            R.id.tvLightControlVol, R.id.tvLightControlVolSel -> {
                var value = tvLightControlVol.text.toString()
                if (value.isEmpty()) value = "0"
                CommonDialog.show(
                    context,
                    R.id.tvLightControlVol,
                    R.layout.dialog_common,
                    "0",
                    "1000",
                    value,
                    "V",
                    0,
                    mOnResultListner
                )
            }
            // The delay is entered between 0 and 240 and later goes through toInt in getParams, so
            // it must remain a whole number.
            R.id.tvLightControlDelay, R.id.tvLightControlDelaySel -> {
                var value = tvLightControlDelay.text.toString()
                if (value.isEmpty()) value = "0"
                CommonDialog.show(
                    context,
                    R.id.tvLightControlDelay,
                    R.layout.dialog_common,
                    "0",
                    "240",
                    value,
                    "秒",
                    0,
                    mOnResultListner
                )
            }

        }
    }

    fun batClickHandle(hex: String) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportE2promEvent(event: ImportE2promEvent) {
    }

    /**
     * Refuses to save while the threshold chain is broken, leaving handleRelation's alert as the
     * explanation. The unframed string from getParams(null) is written under params_co, and a null
     * path from FileUtil is reported as a failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveParamsEvent(event: SaveParamsEvent) {
        if (!handleRelation()) return
        val filePath = FileUtil.saveFileToStorage(event.fileName, getParams(null), "params_co");
        if (filePath == null) {
            context.showMesssage(getString(R.string.m_save_failure))
        } else {
            context.showMesssage(getString(R.string.m_save_success))
        }
    }

    /**
     * Only an unframed 128-character string, the length getParams(null) builds, is accepted;
     * anything else is rejected before parsing, so setParams1 and setParams2 never read past the
     * end of an imported string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportParamsEvent(event: ImportParamsEvent) {
        if (event.data.length != 128) {
            context.showMesssage(getString(R.string.m_import_failure))
            return
        }
        setUiParam(event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExportOnlineParamsEvent(event: ExportOnlineParamsEvent) {
        // The file name is year, month, day, hour, minute and second joined by dashes, followed by
        // a dash and .txt, with no zero padding; Calendar.MONTH counts from 0, hence the +1.
        // Unlike saving, export skips handleRelation, and the dialog opens only when a path is
        // returned.
        val c = Calendar.getInstance()
        var fileName = "${c.get(Calendar.YEAR)}-${c.get(Calendar.MONTH) + 1}-${c.get(Calendar.DAY_OF_MONTH)}-${c.get(Calendar.HOUR_OF_DAY)}-${
            c.get(Calendar.MINUTE)
        }-${c.get(Calendar.SECOND)}-"
        fileName += ".txt"
        val data = getParams(null);
        val path = FileUtil.saveFileToStorage(fileName, data, "export");
        if (path != null) {
            FileExportDialog.show(getContext() as FragmentActivity, path, data);
        }
    }

}
