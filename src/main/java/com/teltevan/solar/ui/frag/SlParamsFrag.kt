/*
 * Edits a controller's parameter set (battery type, five time periods with brightness, charge and
 * protection voltages, save mode, capacity and delays) shown as text in the frag_sl_params views,
 * and turns those views into one hex string with getParams. Values reach the views from a stored
 * copy or SlUtil's defaults at start, from imported data through EventBus, and from pickers and
 * CommonDialog results routed back by view id to mOnResultListner. handleRelation checks the
 * ordering between voltages for the selected battery before a send or a save. Sending goes through
 * a password dialog, then uploadPvParams frames the string and passes it to SlUtil.txNormalSend.
 * SlUtil is a shared instance: this fragment installs its result callback there and writes picker
 * choices into its fields.
 */
package com.teltevan.solar.ui.frag

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.core.util.size
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import cn.qqtheme.framework.picker.OptionPickerView
import cn.qqtheme.framework.picker.WheelPicker
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.callback.IRxResult
import com.teltevan.solar.enums.EBatteryType
import com.teltevan.solar.enums.EDigitPlace
import com.teltevan.solar.enums.ELeadBattery
import com.teltevan.solar.enums.ELiBattery
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.DeviceNameEvent
import com.teltevan.solar.event.ExportOnlineParamsEvent
import com.teltevan.solar.event.ImportE2promEvent
import com.teltevan.solar.event.ImportParamsEvent
import com.teltevan.solar.event.SaveParamsEvent
import com.teltevan.solar.event.ViewPageChangeEvent
import com.teltevan.solar.ui.dialog.AlertDialog
import com.teltevan.solar.ui.dialog.CommonDialog
import com.teltevan.solar.ui.dialog.FileExportDialog
import com.teltevan.solar.ui.dialog.PwdChangeDialog
import com.teltevan.solar.ui.dialog.PwdDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.SlUtil
import com.lx.permission.LogUtil
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.frag_sl_params.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Is the single click listener for every row, selector arrow and button wired in initpvUtil and
 * batViewHandle; onClick dispatches on the view id, so any newly wired view needs a matching
 * branch there or its clicks do nothing.
 */
class SlParamsFrag : BaseFrag(), View.OnClickListener {
    /**
     * One picker reference per time period. The references stay set after a sheet closes;
     * mTimeDurListener checks isShowing in period order, so only a sheet still on screen receives
     * the submitted value.
     */
    private var mTimeDurPick1: OptionPickerView? = null
    private var mTimeDurPick2: OptionPickerView? = null
    private var mTimeDurPick3: OptionPickerView? = null
    private var mTimeDurPick4: OptionPickerView? = null
    private var mTimeDurPick5: OptionPickerView? = null

    /**
     * Brightness pickers for periods 1 to 5. All of them share mPercentListener, which again uses
     * isShowing to decide which period the choice belongs to.
     */
    private var mBrightPick1: OptionPickerView? = null
    private var mBrightPick2: OptionPickerView? = null
    private var mBrightPick3: OptionPickerView? = null
    private var mBrightPick4: OptionPickerView? = null
    private var mBrightPick5: OptionPickerView? = null

    /**
     * Pickers for the five brightness values used when no person is detected; they go through
     * mPercentListener too and are checked after the five period pickers.
     */
    private var mNobodyBrightPick1: OptionPickerView? = null
    private var mNobodyBrightPick2: OptionPickerView? = null
    private var mNobodyBrightPick3: OptionPickerView? = null
    private var mNobodyBrightPick4: OptionPickerView? = null
    private var mNobodyBrightPick5: OptionPickerView? = null

    /**
     * The battery, save-mode and save-ratio pickers. mSaveRatioPick is fed to mPercentListener and
     * is checked last in that listener, after all ten brightness pickers.
     */
    private var mBatPick: OptionPickerView? = null
    private var mSaveModePick: OptionPickerView? = null
    private var mSaveRatioPick: OptionPickerView? = null

    /**
     * Filled once in initpvUtil, either from the saved "def_params" string or from SlUtil's
     * default array; reading it before initpvUtil runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mParamsArr: SparseArray<String>

    /**
     * Bounds for the charge-current dialog, recomputed from the selected battery name on every tap
     * of the current row, so they never carry over from a previous battery.
     */
    private var mCurLevelMin: String? = null
    private var mCurLevelMax: String? = null

    /**
     * Both utilities are shared instances, so state written here (picker values, the result
     * callback) is seen by any other code holding them.
     */
    private val bleUtil = BleUtil.instance()
    private val slUtil = SlUtil.instance()

    /**
     * EventBus throws if the same subscriber is registered twice, so the isRegistered check keeps
     * a repeated create from failing.
     */
    override fun onSubCreate(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * initpvUtil runs first so the views have listeners and starting values before SlUtil can
     * report any result through the callback set below.
     */
    override fun onSubListener() {
        initpvUtil()
        // SlUtil calls back through this field when a reply arrives; there is one slot, so the
        // fragment that set it last receives every result until onSubDestroy clears it.
        slUtil.iSlParamsRxResult = (object : IRxResult{
            // The two maker callbacks are left empty, so those results produce no message on this
            // screen.
            override fun onSetMakerSuccess() {
            }

            override fun onSetMakerFailure() {
            }

            // context!! throws NullPointerException if a reply arrives after the fragment has been
            // detached from its context.
            override fun onSuccess() {
                context!!.showMesssage(getString(R.string.m_set_success))
            }

            override fun onFailure() {
                context!!.showMesssage(getString(R.string.m_set_failure))
            }

            override fun onOverRange() {
                context!!.showMesssage(getString(R.string.m_set_params_over_range))
            }

            override fun onPwdError() {
                context!!.showMesssage(getString(R.string.m_set_params_pwd_error))
            }

            override fun onChangePwdSuccess() {
                context!!.showMesssage(getString(R.string.m_change_pwd_success))
            }

            override fun onChangePwdFailure() {
                context!!.showMesssage(getString(R.string.m_change_pwd_failure))
            }

            override fun onLightSuccess() {
                context!!.showMesssage(getString(R.string.m_set_success))
            }

            override fun onLightFailure() {
                context!!.showMesssage(getString(R.string.m_set_failure))
            }

            override fun onSleepSuccess() {
                context!!.showMesssage(getString(R.string.m_set_success))
            }

            override fun onSleepFailure() {
                context!!.showMesssage(getString(R.string.m_set_failure))
            }

            // Lets SlUtil start the same validate-then-password flow as the set button; the
            // Boolean returned by setPvParams is dropped here.
            override fun onSetPvParams() {
                setPvParams()
            }

            // Once the parameters are accepted, SlUtil is told to prepare its next transmission.
            override fun onParamsSuccess() {
                slUtil.prepareSlTx()
            }
        })
    }

    /**
     * Stores the unframed string (no framing pairs, six trailing 00 pairs instead of the password)
     * under "def_params"; initpvUtil reads it back with slUtil.setParams on the next start, so
     * edits survive leaving the screen even when nothing was sent.
     */
    override fun onSubPause() {
        FileUtil.saveData("def_params", getParams(null))
    }

    /**
     * Clearing the shared callback stops SlUtil from calling into views that no longer exist;
     * unregistering ends the EventBus subscriptions taken in onSubCreate.
     */
    override fun onSubDestroy() {
        slUtil.iSlParamsRxResult = null
        EventBus.getDefault().unregister(this)
    }

    override fun onSubLayout(): Int {
        return R.layout.frag_sl_params
    }

    override fun onSubViewCreated() {}

    /**
     * Handles a choice in the two-level battery picker: it updates the two name rows, switches the
     * visible and editable voltage rows through batClickHandle, then overwrites the related
     * voltage rows with fixed values for that battery.
     */
    private val mBatListener = object : WheelPicker.OnWheelListener<IntArray> {
        override fun onSubmit(result: IntArray) {
            // result[0] is the type column (matched against EBatteryType keys) and result[1] the
            // position inside that type's list.
            val batTypeIndex = result[0]
            val batNameIndex = result[1]

            var batTypeName: String? = null
            var batName: String? = null
            // The name is read from slUtil.mLiBatteryList or slUtil.mLeadBatteryList depending on
            // the type key; a type key matching neither leaves both names null and nothing is
            // updated.
            if (batTypeIndex == EBatteryType.LITHIUM_BAT.k) {
                batTypeName = EBatteryType.LITHIUM_BAT.v
                batName = slUtil.mLiBatteryList[batNameIndex].name
            } else if (batTypeIndex == EBatteryType.LEAD_BAT.k) {
                batTypeName = EBatteryType.LEAD_BAT.v
                batName = slUtil.mLeadBatteryList[batNameIndex].name
            }
            // The tags keep the chosen indices next to the displayed text; the text itself is what
            // getParams and handleRelation read later.
            if (batTypeName != null) {
                tvBatTypeName.text = batTypeName
                tvBatTypeName.tag = batTypeIndex
            }
            if (batName != null) {
                tvBatName.text = batName
                tvBatName.tag = batNameIndex
                // batClickHandle runs before the presets below, so the layouts for the new type
                // are already switched when the values are written.
                batClickHandle(slUtil.batToHex(batName))
            }

            // 锂电池
            if (batTypeIndex == EBatteryType.LITHIUM_BAT.k) {
                // Each lithium preset sets the light-control voltage, the four lithium protection
                // voltages, the save start and end voltages and the ratio. For the 1S LiFePO4 set:
                // over-protect 3.60 minus recovery 3.40 is 0.20, meeting the 0.1 minimum in
                // handleRelation.
                if (batName == ELiBattery.ONE_S_LIFEPO4.v) {
                    tvLightControlVol.text = "2.0"
                    tvLiOverProtectVol.text = "3.60"
                    tvLiOverRecoveryVol.text = "3.40"
                    tvLiLvr.text = "3.00"
                    tvLiLvd.text = "2.80"
                    tvSaveStartVol.text = "3.30"
                    tvSaveEndVol.text = "3.10"
                    tvSaveRatio.text = "4"
                } else if (batName == ELiBattery.ONE_S_TERNARY.v) {
                    tvLightControlVol.text = "2.0"
                    tvLiOverProtectVol.text = "4.20"
                    tvLiOverRecoveryVol.text = "4.00"
                    tvLiLvr.text = "3.40"
                    tvLiLvd.text = "3.00"
                    tvSaveStartVol.text = "3.70"
                    tvSaveEndVol.text = "3.60"
                    tvSaveRatio.text = "4"
                } else if (batName == ELiBattery.CUSTOM.v) {
                    tvLightControlVol.text = "5.0"
                    tvLiOverProtectVol.text = "3.60"
                    tvLiOverRecoveryVol.text = "3.40"
                    tvLiLvr.text = "3.00"
                    tvLiLvd.text = "2.80"
                    tvSaveStartVol.text = "3.30"
                    tvSaveEndVol.text = "3.10"
                    tvSaveRatio.text = "4"
                } else if (batName == ELiBattery.THREE_S_TERNARY.v) {
                    // The multi-cell presets use voltages around four times higher and a ratio of
                    // 1; with the 3S ternary values, 12.50 minus 12.30 is 0.20, exactly the 0.2
                    // floor that handleRelation requires for that group.
                    tvLightControlVol.text = "5.0"
                    tvLiOverProtectVol.text = "12.50"
                    tvLiOverRecoveryVol.text = "12.30"
                    tvLiLvr.text = "9.80"
                    tvLiLvd.text = "9.00"
                    tvSaveStartVol.text = "12.00"
                    tvSaveEndVol.text = "10.20"
                    tvSaveRatio.text = "1"
                } else if (batName == ELiBattery.FOUR_S_LIFEPO4.v) {
                    tvLightControlVol.text = "5.0"
                    tvLiOverProtectVol.text = "14.40"
                    tvLiOverRecoveryVol.text = "14.00"
                    tvLiLvr.text = "12.00"
                    tvLiLvd.text = "11.20"
                    tvSaveStartVol.text = "13.20"
                    tvSaveEndVol.text = "12.40"
                    tvSaveRatio.text = "1"
                }
            } else if (batTypeIndex == EBatteryType.LEAD_BAT.k) {  // 铅酸电池
                // 均衡充电电压
                llLeadEqualizationChargeVol.visibility = View.VISIBLE
                // 光控电压
                tvLightControlVol.text = "5.0"

                // 均衡充电电压
                tvLeadEqualizationChargeVol.text = "14.80"
                // 强充电压
                tvLeadBoostChargeVol.text = "14.50"
                // 低压恢复电压
                tvLeadLvr.text = "11.80"
                // 低压断开电压
                tvLeadLvd.text = "11.00"
                // 浮充电压
                tvLeadFloatVol.text = "13.70"

                // All three lead types receive the same save values; the charge voltages above are
                // shared as well, so switching between lead types changes no value except through
                // the name itself.
                if (batName == ELeadBattery.LIQUID_LEAD_ACID.value) { // 液体铅酸
                    tvSaveStartVol.text = "12.40"
                    tvSaveEndVol.text = "11.80"
                    tvSaveRatio.text = "1"
                } else if (batName == ELeadBattery.GEL.value) { // 胶体
                    tvSaveStartVol.text = "12.40"
                    tvSaveEndVol.text = "11.80"
                    tvSaveRatio.text = "1"
                } else if (batName == ELeadBattery.AGM.value) { // AGM灌胶
                    tvSaveStartVol.text = "12.40"
                    tvSaveEndVol.text = "11.80"
                    tvSaveRatio.text = "1"
                }
            }
        }
    }

    /**
     * Searches slUtil.mBatTypeArray for the given name and returns [typeIndex, nameIndex] for the
     * first match, or null when the name is empty or unknown. onClick uses the pair as picker
     * positions in mBatTypeList and mBatList, so those lists need the same order as mBatTypeArray.
     */
    private fun getBatIndexList(batName: String): ArrayList<Int>? {
        var indexList: ArrayList<Int>? = null
        val batCount = slUtil.mBatTypeArray.size
        for (i in 0 until batCount) {
            val batNames = slUtil.mBatTypeArray[i]
            val batSize = batNames.size
            for (j in 0 until batSize) {
                if (batName == batNames[j].name) {
                    // The list is only allocated on a match, which is how a missing name produces
                    // null instead of an empty list.
                    indexList = ArrayList()
                    indexList.add(i)
                    indexList.add(j)
                    return indexList
                }
            }
        }
        return indexList
    }

    /**
     * Builds the parameter string by appending hex pairs in a fixed field order that setUiParams
     * and slUtil.setParams read back by key. With data null the result is unframed and ends in six
     * 00 pairs; with data set, it is wrapped in fixed pairs and carries data as its last six
     * characters.
     */
    private fun getParams(data: String?): String {
        val batTypeName = tvBatTypeName.text.toString()
        val batName = tvBatName.text.toString()
        val sb = StringBuilder()
        // The three leading pairs and the closing "ca" below are added only for a device send;
        // saved and exported strings omit both.
        if (data != null) {
            sb.append("ac")
            sb.append("b2")
            sb.append("40")
        }

        // 电池类型
        sb.append(slUtil.batToHex(batName))

        // 时段
        sb.append(slUtil.timeDurToHex(tvTimeDurHour1.text.toString(), tvTimeDurMin1.text.toString()))
        // Each period becomes one hex value built from the hour and minute texts; an empty view is
        // passed through as an empty string, and timeDurToHex decides what that becomes.
        sb.append(slUtil.timeDurToHex(tvTimeDurHour2.text.toString(), tvTimeDurMin2.text.toString()))
        sb.append(slUtil.timeDurToHex(tvTimeDurHour3.text.toString(), tvTimeDurMin3.text.toString()))
        sb.append(slUtil.timeDurToHex(tvTimeDurHour4.text.toString(), tvTimeDurMin4.text.toString()))
        sb.append(slUtil.timeDurToHex(tvTimeDurHour5.text.toString(), tvTimeDurMin5.text.toString()))

        // 亮度
        sb.append(slUtil.percentToHex(tvBright1.text.toString()))
        // Brightness for periods 1 to 5, in period order; the order of appends is the field order,
        // so swapping two lines would swap those values on the device.
        sb.append(slUtil.percentToHex(tvBright2.text.toString()))
        sb.append(slUtil.percentToHex(tvBright3.text.toString()))
        sb.append(slUtil.percentToHex(tvBright4.text.toString()))
        sb.append(slUtil.percentToHex(tvBright5.text.toString()))

        // 充电电流设定
        sb.append(slUtil.dightToHex(tvCurLevel.text.toString(), 1, 4))
        // 低压保护电压
        // 锂电池
        if (batTypeName.equals(EBatteryType.LITHIUM_BAT.v)) {
            // The battery type text picks which of the two views is read. Any type text other than
            // the lithium name, including an empty one, falls to the lead views.
            sb.append(slUtil.dightToHex(tvLiLvd.text.toString(), 2, 4))
            LogUtil.e("锂电池低压保护电压 " + tvLiLvd.text.toString())
        } else {
            // Lead values are taken from the lead rows even when the lead layout is hidden, so
            // those rows always need a parseable value.
            sb.append(slUtil.dightToHex(tvLeadLvd.text.toString(), 2, 4))
            LogUtil.e("铅酸电池低压保护电压 " + tvLeadLvd.text.toString())
        }
        // 低压解除电压
        if (batTypeName.equals(EBatteryType.LITHIUM_BAT.v)) {
            // Same lithium/lead choice for the low-voltage recovery value, with two decimals in a
            // four-character field.
            sb.append(slUtil.dightToHex(tvLiLvr.text.toString(), 2, 4))
            LogUtil.e("锂电池低压解除电压 " + tvLiLvr.text.toString())
        } else {
            // Lead recovery voltage, taken from the lead row under the same rule as the protection
            // value above.
            sb.append(slUtil.dightToHex(tvLeadLvr.text.toString(), 2, 4))
            LogUtil.e("铅酸电池低压解除电压 " + tvLeadLvr.text.toString())
        }
        // 光控开灯电压设定
        sb.append(slUtil.dightToHex(tvLightControlVol.text.toString(), 2, 4))
        // 光控延时
        sb.append("00")
        // 控制方式
        sb.append(slUtil.saveModeToHex(tvSaveMode.text.toString()))
        // 降压开始电压
        sb.append(slUtil.dightToHex(tvSaveStartVol.text.toString(), 2, 4))
        // The save start and end voltages come from one pair of views shared by both battery
        // families, so they are appended without a type check.
        LogUtil.e("降额开始电压 " + tvSaveStartVol.text.toString())
        // 降压结束电压
        sb.append(slUtil.dightToHex(tvSaveEndVol.text.toString(), 2, 4))
        // Logged for tracing only; the value appended above is what is sent.
        LogUtil.e("降额结束电压 " + tvSaveEndVol.text.toString())
        // 逐时降低系数
        sb.append(slUtil.percentToHex(tvSaveRatio.text.toString()))
        // 过充保护电压 // 均衡充电电压
        if (batTypeName.equals(EBatteryType.LITHIUM_BAT.v)) {
            // This field carries the lithium over-charge protection voltage or, for lead, the
            // equalization voltage; setUiParams reads it back into both views for that reason.
            sb.append(slUtil.dightToHex(tvLiOverProtectVol.text.toString(), 2, 4))
            LogUtil.e("锂电池过充保护电压 " + tvLiOverProtectVol.text.toString())
        } else {
            // The equalization value is read even when its row is hidden for GEL; setUiParams then
            // keeps that view at 14.80.
            sb.append(slUtil.dightToHex(tvLeadEqualizationChargeVol.text.toString(), 2, 4))
            LogUtil.e("铅酸电池均衡充电电压 " + tvLeadEqualizationChargeVol.text.toString())
        }
        // 过充恢复电压 // 强充电压
        if (batTypeName.equals(EBatteryType.LITHIUM_BAT.v)) {
            // Same shared field for lithium over-charge recovery or lead boost voltage.
            sb.append(slUtil.dightToHex(tvLiOverRecoveryVol.text.toString(), 2, 4))
            LogUtil.e("锂电池过充恢复电压 " + tvLiOverRecoveryVol.text.toString())
        } else {
            // Lead boost voltage, taken from the lead row under the same rule.
            sb.append(slUtil.dightToHex(tvLeadBoostChargeVol.text.toString(), 2, 4))
            LogUtil.e("铅酸电池强充电压 " + tvLeadBoostChargeVol.text.toString())
        }
        // 浮充电压
        sb.append(slUtil.dightToHex(tvLeadFloatVol.text.toString(), 2, 4))
        // The float voltage is appended for every battery type, taken from the lead row even when
        // lithium is selected.
        LogUtil.e("铅酸电池浮充电压 " + tvLeadFloatVol.text.toString())

        // 电池容量
        sb.append(slUtil.strToHex(tvBatCapacity.text.toString(), 4))
        // 人体感应延时
        sb.append(slUtil.strToHex(tvLightControlDelay.text.toString(), 2))
        // 无人体亮度
        sb.append(slUtil.percentToHex(tvNobodyBright1.text.toString()))
        // No-body brightness values 2 to 5 follow value 1 in order; thirteen 00 pairs (i runs 0
        // through 12) then pad the block before the clock fields.
        sb.append(slUtil.percentToHex(tvNobodyBright2.text.toString()))
        sb.append(slUtil.percentToHex(tvNobodyBright3.text.toString()))
        sb.append(slUtil.percentToHex(tvNobodyBright4.text.toString()))
        sb.append(slUtil.percentToHex(tvNobodyBright5.text.toString()))
        // 补零
        for (i in 0..12) sb.append("00")

        // 设定时间
        val calendar = Calendar.getInstance()
        // 年 20xx
        val year = slUtil.strToHex(calendar[Calendar.YEAR].toString().substring(2, 4), 2)
        // Only the last two digits of the four-digit year are kept, via substring(2, 4). Month
        // adds 1 because Calendar.MONTH counts from 0, so the first month is sent as 1.
        sb.append(year)
        // 月
        sb.append(slUtil.intToHex(calendar[Calendar.MONTH] + 1))
        // 日
        sb.append(slUtil.intToHex(calendar[Calendar.DATE]))
        // 时
        sb.append(slUtil.intToHex(calendar[Calendar.HOUR_OF_DAY]))
        // 分
        sb.append(slUtil.intToHex(calendar[Calendar.MINUTE]))

        // Only a six-character data string is embedded; any other length, or null, gives six 00
        // pairs, so the string keeps the same length in both cases.
        if (data != null && data.length == 6) {
            for (c in data) {
                // Each character is handed to strToHex on its own with width 2, so six characters
                // give six pairs.
                sb.append(slUtil.strToHex(c.toString(), 2))
            }
        } else {
            // 补零
            for (i in 0..5) {
                // The same padding is used for saved and exported strings, which never carry data.
                sb.append("00")
            }
        }
        // The closing pair pairs with the opening three pairs at the top and is added under the
        // same data != null condition.
        if (data != null) {
            sb.append("ca")
        }
        // The unframed form is what onSubPause, onSaveParamsEvent and onExportOnlineParamsEvent
        // store.
        return sb.toString()
    }

    /**
     * Called with the six-character value from the password dialog. It stores that value first, so
     * the next PwdDialog opens with it, then sends the framed parameter string only when the last
     * connection lists at least one device.
     */
    private fun uploadPvParams(data: String) {
        // Saved before the device check, so the value is kept even when nothing is sent.
        FileUtil.saveData(Constant.PWD_DEV_PARAMS, data)
        // With no device in the last connection, a toast is shown and nothing is built or sent.
        if (bleUtil.lastConnect.singleDeviceList.isEmpty()) {
            showToast(R.string.m_set_no_dev)
            return
        }
        // getParams(data) embeds the six characters near the end and adds the framing pairs; the
        // reply is routed under ERxType.SINGLE_SET_PARAMS to the callback set in onSubListener.
        val paramHex = getParams(data)
        slUtil.txNormalSend(ERxType.SINGLE_SET_PARAMS, paramHex)
    }

    /**
     * Checks the required gaps between related voltages for the selected battery. The name picks
     * one of three rule sets (1S and custom lithium, 3S/4S lithium, everything else as lead), each
     * checked in a fixed order. The first gap below its minimum shows one alert and stops; only
     * passing every check returns true.
     */
    private fun handleRelation(): Boolean {
        // The battery name text decides the rule set; an empty or unknown name falls to the lead
        // rules in the final else.
        val batName = tvBatName.text.toString()
        if (batName == ELiBattery.ONE_S_LIFEPO4.v
            || batName == ELiBattery.ONE_S_TERNARY.v
            || batName == ELiBattery.CUSTOM.v
        ) {
            // 单串锂电池与自定义锂电池
            LogUtil.e("这是锂电池关系")
            // getDifference takes the first value minus the second. With the 1S ternary preset:
            // 4.20 minus 4.00 is 0.20, at least 0.1, so checking moves on to the next pair.
            val liOverProtect =
                slUtil.getDifference(tvLiOverProtectVol.text.toString(), tvLiOverRecoveryVol.text.toString())
            // Failing branches show a dialog and fall through to the final return false; only the
            // last check in each rule set returns true.
            if (liOverProtect < 0.1) {
                LogUtil.e("单穿锂电池-过充保护电压 - 过充恢复电压")
                AlertDialog.show(
                    context!!, tvLiOverProtectVol.id, R.layout.dialog_alert,
                    "过充保护电压减过充恢复电压" + getString(R.string.m_difference_value_must_great_equal) + "0.1",
                    null
                )
            } else {
                // Recovery must not be below low-voltage recovery: 4.00 minus 3.40 is 0.60, so
                // this passes with the ternary preset.
                val liOverRecovery =
                    slUtil.getDifference(tvLiOverRecoveryVol.text.toString(), tvLiLvr.text.toString())
                // Every alert in this method passes tvLiOverProtectVol.id as its dialog id,
                // whichever pair failed.
                if (liOverRecovery < 0) {
                    LogUtil.e("单穿锂电池-过充恢复电压 - 低压解除电压")
                    AlertDialog.show(
                        context!!, tvLiOverProtectVol.id, R.layout.dialog_alert,
                        "过充恢复电压减低压解除电压" + getString(R.string.m_difference_value_must_great) + "0",
                        null
                    )
                } else {
                    // Low-voltage recovery minus protection must be at least 0.2; the ternary
                    // preset gives 3.40 minus 3.00, which is 0.40.
                    val liLvr = slUtil.getDifference(tvLiLvr.text.toString(), tvLiLvd.text.toString())
                    if (liLvr < 0.2) {
                        LogUtil.e("低压解除电压 - 低压保护电压")
                        AlertDialog.show(
                            context!!, tvLiOverProtectVol.id, R.layout.dialog_alert,
                            "低压解除电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                            null
                        )
                    } else {
                        // Over-charge protection must not be below the save start voltage: 4.20
                        // minus 3.70 is 0.50.
                        val liOverProtect1 =
                            slUtil.getDifference(tvLiOverProtectVol.text.toString(), tvSaveStartVol.text.toString())
                        if (liOverProtect1 < 0) {
                            LogUtil.e("过充保护电压 - 降额开始电压")
                            AlertDialog.show(
                                context!!, tvLiOverProtectVol.id, R.layout.dialog_alert,
                                "过充保护电压减降额开始电压" + getString(R.string.m_difference_value_must_great) + "0",
                                null
                            )
                        } else {
                            // The save start must be at least 0.05 above the save end; the ternary
                            // preset gives 3.70 minus 3.60, which is 0.10.
                            val liSaveStart =
                                slUtil.getDifference(tvSaveStartVol.text.toString(), tvSaveEndVol.text.toString())
                            if (liSaveStart < 0.05) {
                                LogUtil.e("降额开始电压减降额结束电压")
                                AlertDialog.show(
                                    context!!,
                                    tvLiOverProtectVol.id,
                                    R.layout.dialog_alert,
                                    "降额开始电压减降额结束电压" + getString(R.string.m_difference_value_must_great_equal) + "0.05",
                                    null
                                )
                            } else {
                                // The save end must stay at least 0.1 above low-voltage
                                // protection: 3.60 minus 3.00 is 0.60, so the ternary preset
                                // passes every check and returns true.
                                val liSaveEnd =
                                    slUtil.getDifference(tvSaveEndVol.text.toString(), tvLiLvd.text.toString())
                                return if (liSaveEnd < 0.1) {
                                    AlertDialog.show(
                                        context!!,
                                        tvLiOverProtectVol.id, R.layout.dialog_alert,
                                        "降额结束电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.1",
                                        null
                                    )
                                    false
                                } else {
                                    true
                                }
                            }
                        }
                    }
                }
            }
        } else if (tvBatName.text.toString().equals(ELiBattery.THREE_S_TERNARY.v)
            || tvBatName.text.toString().equals(ELiBattery.FOUR_S_LIFEPO4.v)
        ) {
            // 三串三元锂电与四串磷酸铁锂电池
            val liOverProtect =
                slUtil.getDifference(tvLiOverProtectVol.text.toString(), tvLiOverRecoveryVol.text.toString())
            // The multi-cell rules use larger minimums. With the 4S LiFePO4 preset: 14.40 minus
            // 14.00 is 0.40, at least 0.2.
            if (liOverProtect < 0.2) {
                AlertDialog.show(
                    context!!,
                    tvLiOverProtectVol.id,
                    R.layout.dialog_alert,
                    "过充保护电压减过充恢复电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                    null
                )
            } else {
                val liOverRecovery =
                    slUtil.getDifference(tvLiOverRecoveryVol.text.toString(), tvLiLvr.text.toString())
                if (liOverRecovery < 0) {
                    AlertDialog.show(
                        context!!,
                        tvLiOverProtectVol.id,
                        R.layout.dialog_alert,
                        "过充恢复电压减低压解除电压" + getString(R.string.m_difference_value_must_great_equal) + "0",
                        null
                    )
                } else {
                    // 4S preset: 12.00 minus 11.20 is 0.80, meeting the 0.4 minimum; the recovery
                    // check before it gives 14.00 minus 12.00, which is 2.00.
                    val liLvr = slUtil.getDifference(tvLiLvr.text.toString(), tvLiLvd.text.toString())
                    if (liLvr < 0.4) {
                        AlertDialog.show(
                            context!!,
                            tvLiOverProtectVol.id,
                            R.layout.dialog_alert,
                            "低压解除电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.4",
                            null
                        )
                    } else {
                        val liOverProtect1 =
                            slUtil.getDifference(tvLiOverProtectVol.text.toString(), tvSaveStartVol.text.toString())
                        if (liOverProtect1 < 0) {
                            AlertDialog.show(
                                context!!,
                                tvLiOverProtectVol.id, R.layout.dialog_alert,
                                "过充保护电压减降额开始电压" + getString(R.string.m_difference_value_must_great_equal) + "0",
                                null
                            )
                        } else {
                            // 4S preset: save start 13.20 minus save end 12.40 is 0.80, at least
                            // 0.1.
                            val liSaveStart =
                                slUtil.getDifference(tvSaveStartVol.text.toString(), tvSaveEndVol.text.toString())
                            if (liSaveStart < 0.1) {
                                AlertDialog.show(
                                    context!!,
                                    tvLiOverProtectVol.id,
                                    R.layout.dialog_alert,
                                    "降额开始电压减降额结束电压" + getString(R.string.m_difference_value_must_great_equal) + "0.1",
                                    null
                                )
                            } else {
                                // 4S preset: 12.40 minus 11.20 is 1.20, at least 0.2, so the 4S
                                // preset passes every check.
                                val liSaveEnd =
                                    slUtil.getDifference(tvSaveEndVol.text.toString(), tvLiLvd.text.toString())
                                return if (liSaveEnd < 0.2) {
                                    AlertDialog.show(
                                        context!!,
                                        tvLiOverProtectVol.id, R.layout.dialog_alert,
                                        "降额结束电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                                        null
                                    )
                                    false
                                } else {
                                    true
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // 铅酸电池
            val leadEqualizationCharg = slUtil.getDifference(
                tvLeadEqualizationChargeVol.text.toString(),
                tvLeadBoostChargeVol.text.toString()
            )
            // Lead rules, checked in this order: equalization over boost 0.2, boost over float
            // 0.4, float not below recovery, recovery over protection 0.6, boost not below save
            // start, save start over save end 0.1, save end over protection 0.4. The lead presets
            // give 0.30, 0.80, 1.90, 0.80, 2.10, 0.60 and 0.80, so all pass.
            if (leadEqualizationCharg < 0.2) {
                AlertDialog.show(
                    context!!,
                    tvLiOverProtectVol.id,
                    R.layout.dialog_alert,
                    "均衡充电压减强充电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                    null
                )
            } else {
                val leadBoostChare = slUtil.getDifference(
                    tvLeadBoostChargeVol.text.toString(),
                    tvLeadFloatVol.text.toString()
                )
                if (leadBoostChare < 0.4) {
                    AlertDialog.show(
                        context!!,
                        tvLiOverProtectVol.id,
                        R.layout.dialog_alert,
                        "强充电压减浮充电压" + getString(R.string.m_difference_value_must_great_equal) + "0.4",
                        null
                    )
                } else {
                    val floatLvr = slUtil.getDifference(
                        tvLeadFloatVol.text.toString(),
                        tvLeadLvr.text.toString()
                    )
                    if (floatLvr < 0) {
                        AlertDialog.show(
                            context!!,
                            tvLiOverProtectVol.id,
                            R.layout.dialog_alert,
                            "浮充电压减低压解除电压" + getString(R.string.m_difference_value_must_great_equal) + "0",
                            null
                        )
                    } else {
                        // Recovery minus protection for lead needs 0.6: 11.80 minus 11.00 gives
                        // 0.80.
                        val leadLvr = slUtil.getDifference(
                            tvLeadLvr.text.toString(),
                            tvLeadLvd.text.toString()
                        )
                        if (leadLvr < 0.6) {
                            AlertDialog.show(
                                context!!,
                                tvLiOverProtectVol.id,
                                R.layout.dialog_alert,
                                "低压解除电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.6",
                                null
                            )
                        } else {
                            // The lead rule compares the boost voltage with the save start
                            // voltage.
                            val leadBoost = slUtil.getDifference(
                                tvLeadBoostChargeVol.text.toString(),
                                tvSaveStartVol.text.toString()
                            )
                            if (leadBoost < 0) {
                                AlertDialog.show(
                                    context!!,
                                    tvLiOverProtectVol.id,
                                    R.layout.dialog_alert,
                                    "过充保护电压减降额开始电压" + getString(R.string.m_difference_value_must_great_equal) + "0",
                                    null
                                )
                            } else {
                                val leadSaveStart = slUtil.getDifference(
                                    tvSaveStartVol.text.toString(),
                                    tvSaveEndVol.text.toString()
                                )
                                if (leadSaveStart < 0.1) {
                                    AlertDialog.show(
                                        context!!,
                                        tvLiOverProtectVol.id,
                                        R.layout.dialog_alert,
                                        "降额开始电压减降额结束电压" + getString(R.string.m_difference_value_must_great_equal) + "0.1",
                                        null
                                    )
                                } else {
                                    val leadSaveEnd = slUtil.getDifference(
                                        tvSaveEndVol.text.toString(),
                                        tvLeadLvd.text.toString()
                                    )
                                    // The last lead check; passing it is the only way out of the
                                    // lead branch with true.
                                    if (leadSaveEnd < 0.4) {
                                        AlertDialog.show(
                                            context!!,
                                            tvLiOverProtectVol.id,
                                            R.layout.dialog_alert,
                                            "降额结束电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.4",
                                            null
                                        )
                                    } else {
                                        return true
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached after any shown alert, since no failing branch returns on its own.
        return false
    }

    /**
     * Entry point for setting parameters: validation first, then PwdDialog prefilled with the
     * value stored under Constant.PWD_DEV_PARAMS; the entered value returns to mOnResultListner
     * under btnSetParams.id.
     */
    private fun setPvParams(): Boolean {
        // A false result means handleRelation has already shown an alert, so no password dialog
        // appears.
        if (!handleRelation()) return false
        PwdDialog.show(
            context!!,
            btnSetParams.id,
            FileUtil.readData(Constant.PWD_DEV_PARAMS, ""),
            mOnResultListner
        )
        // true only means the dialog was opened, not that anything was sent.
        return true
    }

    /**
     * Rebuilds a picker-style label from the two texts: hour text, the f_hour string, minute text,
     * the f_min string. onClick compares it with each picker entry to find the starting position;
     * otherwise a zero-hour, zero-minute label is returned.
     */
    private fun getDurTime(hourView: TextView?, minView: TextView?): String {
        return if (hourView != null && !hourView.text.toString().equals("", ignoreCase = true)
            && minView != null && !hourView.text.toString().equals("", ignoreCase = true)
        ) {
            hourView.text.toString() + getString(R.string.f_hour) + minView.text.toString() + getString(
                R.string.f_min
            )
        } else {
            "0" + getString(R.string.f_hour) + "0" + getString(R.string.f_min)
        }
    }

    /**
     * Shared by all five time-period pickers. The picked pair is turned into bare numbers by
     * stripping the unit suffixes, then stored both in SlUtil and in the first period whose picker
     * is still showing.
     */
    private val mTimeDurListener: WheelPicker.OnWheelListener<IntArray> =
        object : WheelPicker.OnWheelListener<IntArray> {
            override fun onSubmit(result: IntArray) {
                // The indices are read from mHours12 and mMins12, with the minute column looked up
                // under the chosen hour row.
                val durHour1 = getDurHour(slUtil.mHours12[result[0]])
                val durMin1 = getDurMin(slUtil.mMins12[result[0]][result[1]])
                // Checks run in period order and return at the first showing picker, so a value
                // never goes to two periods.
                if (mTimeDurPick1 != null && mTimeDurPick1!!.isShowing) {
                    slUtil.mTimeDur1 = durHour1 + durMin1
                    tvTimeDurHour1.text = durHour1
                    tvTimeDurMin1.text = durMin1
                    return
                }
                if (mTimeDurPick2 != null && mTimeDurPick2!!.isShowing) {
                    slUtil.mTimeDur2 = durHour1 + durMin1
                    tvTimeDurHour2.text = durHour1
                    tvTimeDurMin2.text = durMin1
                    return
                }
                if (mTimeDurPick3 != null && mTimeDurPick3!!.isShowing) {
                    slUtil.mTimeDur3 = durHour1 + durMin1
                    tvTimeDurHour3.text = durHour1
                    tvTimeDurMin3.text = durMin1
                    return
                }
                if (mTimeDurPick4 != null && mTimeDurPick4!!.isShowing) {
                    slUtil.mTimeDur4 = durHour1 + durMin1
                    tvTimeDurHour4.text = durHour1
                    tvTimeDurMin4.text = durMin1
                    return
                }
                if (mTimeDurPick5 != null && mTimeDurPick5!!.isShowing) {
                    slUtil.mTimeDur5 = durHour1 + durMin1
                    tvTimeDurHour5.text = durHour1
                    tvTimeDurMin5.text = durMin1
                    return
                }
            }
        }

    /**
     * Returns the text before the f_hour suffix, or "0" when the entry lacks that suffix; for
     * example, an entry made of "5" followed by the f_hour text returns "5".
     */
    private fun getDurHour(hour: String): String {
        var hour = hour
        hour = if (!hour.endsWith(getString(R.string.f_hour))) {
            "0"
        } else {
            hour.substring(0, hour.indexOf(getString(R.string.f_hour)))
        }
        return hour
    }

    /**
     * Same rule for minutes with the f_min suffix; an entry without it gives "0".
     */
    private fun getDurMin(min: String): String {
        var min = min
        min = if (!min.endsWith(getString(R.string.f_min))) {
            "0"
        } else {
            min.substring(0, min.indexOf(getString(R.string.f_min)))
        }
        return min
    }

    /**
     * Finds the position of a brightness text in slUtil.mPercents for the picker's start position;
     * an unmatched or empty text starts the picker on the last entry.
     */
    private fun getPercentIndex(bright: String): Int {
        var index = slUtil.mPercents.size - 1
        for (i in slUtil.mPercents.indices) {
            if (slUtil.mPercents[i] == bright) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * Shared by the ten brightness pickers and the save-ratio picker. The choice is turned into
     * hex once and kept in SlUtil, while the view shows it decoded again with hexToStr, so the
     * displayed text is what hexToStr makes of the stored hex.
     */
    private val mPercentListener: WheelPicker.OnWheelListener<IntArray> =
        object : WheelPicker.OnWheelListener<IntArray> {
            override fun onSubmit(result: IntArray) {
                // The index is always looked up in mPercents, also when the save-ratio picker,
                // which shows mSaveRatios, is the one submitting.
                val percent = slUtil.percentToHex(slUtil.mPercents[result[0]])
                if (mBrightPick1 != null && mBrightPick1!!.isShowing) {
                    slUtil.mBright1 = percent
                    tvBright1.text = slUtil.hexToStr(percent)
                    return
                }
                if (mBrightPick2 != null && mBrightPick2!!.isShowing) {
                    slUtil.mBright2 = percent
                    tvBright2.text = slUtil.hexToStr(percent)
                    return
                }
                if (mBrightPick3 != null && mBrightPick3!!.isShowing) {
                    slUtil.mBright3 = percent
                    tvBright3.text = slUtil.hexToStr(percent)
                    return
                }
                if (mBrightPick4 != null && mBrightPick4!!.isShowing) {
                    slUtil.mBright4 = percent
                    tvBright4.text = slUtil.hexToStr(percent)
                    return
                }
                if (mBrightPick5 != null && mBrightPick5!!.isShowing) {
                    slUtil.mBright5 = percent
                    tvBright5.text = slUtil.hexToStr(percent)
                    return
                }
                if (mNobodyBrightPick1 != null && mNobodyBrightPick1!!.isShowing) {
                    slUtil.mNobodyBright1 = percent
                    tvNobodyBright1.text = slUtil.hexToStr(percent)
                    return
                }
                if (mNobodyBrightPick2 != null && mNobodyBrightPick2!!.isShowing) {
                    slUtil.mNobodyBright2 = percent
                    tvNobodyBright2.text = slUtil.hexToStr(percent)
                    return
                }
                if (mNobodyBrightPick3 != null && mNobodyBrightPick3!!.isShowing) {
                    slUtil.mNobodyBright3 = percent
                    tvNobodyBright3.text = slUtil.hexToStr(percent)
                    return
                }
                if (mNobodyBrightPick4 != null && mNobodyBrightPick4!!.isShowing) {
                    slUtil.mNobodyBright4 = percent
                    tvNobodyBright4.text = slUtil.hexToStr(percent)
                    return
                }
                if (mNobodyBrightPick5 != null && mNobodyBrightPick5!!.isShowing) {
                    slUtil.mNobodyBright5 = percent
                    tvNobodyBright5.text = slUtil.hexToStr(percent)
                    return
                }
                // Reached only when no brightness picker is showing; the ratio branch has no
                // return because it is the last check.
                if (mSaveRatioPick != null && mSaveRatioPick!!.isShowing) {
                    // The hex of the chosen mPercents entry is read back as an integer and
                    // increased by one, so picker position i gives the decoded value of
                    // mPercents[i] plus 1; the matching loop in onClick undoes this with i - 1.
                    val value =
                        (ByteUtils.hexToInt(percent) + 1).toString()
                    slUtil.mSaveRatio = slUtil.strToHex(value, 1)
                    tvSaveRatio.text = value
                }
            }
        }

    /**
     * Opens a bottom picker over the twelve-hour lists, starting at the given indices and
     * reporting to mTimeDurListener; the returned view is kept by the caller for the isShowing
     * checks.
     */
    private fun show12HourPickerView(hourIndex: Int, minIndex: Int): OptionPickerView? {
        val pv = OptionPickerView(context)
        pv.setOptions(slUtil.mHours12, slUtil.mMins12)
        pv.setCurrentOptions(hourIndex, minIndex)
        pv.setOnWheelListener(mTimeDurListener)
        pv.showAtBottom()
        return pv
    }

    /**
     * Same as the twelve-hour picker but over mHours6 and mMins6; used only for period 5.
     */
    private fun show6HourPickerView(hourIndex: Int, minIndex: Int): OptionPickerView? {
        val pv = OptionPickerView(context)
        pv.setOptions(slUtil.mHours6, slUtil.mMins6)
        pv.setCurrentOptions(hourIndex, minIndex)
        pv.setOnWheelListener(mTimeDurListener)
        pv.showAtBottom()
        return pv
    }

    /**
     * Generic one-column picker; the returned reference lets the shared listeners tell which field
     * it was opened for.
     */
    private fun showPickerView(
        items: ArrayList<String>,
        option1: Int,
        listener: WheelPicker.OnWheelListener<IntArray>?
    ): OptionPickerView? {
        val pv = OptionPickerView(context)
        pv.setOptions(items)
        pv.setCurrentOptions(option1)
        pv.setOnWheelListener(listener)
        pv.showAtBottom()
        return pv
    }

    /**
     * Column data for the battery picker, rebuilt in initpvUtil: type names in the first list, and
     * one name list per type in the second, in the same order.
     */
    private val mBatTypeList = ArrayList<String>()
    private val mBatList = ArrayList<ArrayList<String>>()

    /**
     * Wires every editable view to onClick, shows the lithium layout, then loads the starting
     * values. The lists are cleared first so a repeated call does not add the battery names twice.
     */
    private fun initpvUtil() {
        mBatTypeList.clear()
        mBatList.clear()
        mBatTypeList.add(EBatteryType.LITHIUM_BAT.v)
        mBatTypeList.add(EBatteryType.LEAD_BAT.v)
        val liList = slUtil.getLiBatList()
        val leadList = slUtil.getLeadBatList()
        mBatList.add(liList)
        mBatList.add(leadList)

        // Every row and its Sel arrow are wired to onClick; batViewHandle later removes or
        // restores the lithium voltage rows depending on the battery.
        tvBatTypeName.setOnClickListener(this)
        tvBatName.setOnClickListener(this)
        tvBatSel.setOnClickListener(this)
        tvLiOverProtectVol.setOnClickListener(this)
        tvLiOverRecoveryVol.setOnClickListener(this)
        tvLiLvr.setOnClickListener(this)
        tvLiLvd.setOnClickListener(this)
        tvLiOverProjectVolSel.setOnClickListener(this)
        tvLiOverRecoveryVolSel.setOnClickListener(this)
        tvLiLvrSel.setOnClickListener(this)
        tvLiLvdSel.setOnClickListener(this)
        tvLeadEqualizationChargeVol.setOnClickListener(this)
        tvLeadBoostChargeVol.setOnClickListener(this)
        tvLeadLvr.setOnClickListener(this)
        tvLeadLvd.setOnClickListener(this)
        tvLeadFloatVol.setOnClickListener(this)
        tvLeadEqualizationChargeVolSel.setOnClickListener(this)
        tvLeadBoostChargeVolSel.setOnClickListener(this)
        tvLeadLvrSel.setOnClickListener(this)
        tvLeadLvdSel.setOnClickListener(this)
        tvLeadFloatVolSel.setOnClickListener(this)
        tvCurLevel.setOnClickListener(this)
        tvCurLevelSel.setOnClickListener(this)
        tvLightControlDelay.setOnClickListener(this)
        tvLightControlDelaySel.setOnClickListener(this)
        tvLightControlVol.setOnClickListener(this)
        tvLightControlVolSel.setOnClickListener(this)
        tvLightDelay.setOnClickListener(this)
        tvLightDelaySel.setOnClickListener(this)

        // 时段布局
        llDur1.setOnClickListener(this)
        llDur1.setOnClickListener(this)
        llDur2.setOnClickListener(this)
        llDur3.setOnClickListener(this)
        llDur4.setOnClickListener(this)
        llDur5.setOnClickListener(this)

        // 时段时长
        tvTimeDur1Sel.setOnClickListener(this)
        tvTimeDur2Sel.setOnClickListener(this)
        tvTimeDur3Sel.setOnClickListener(this)
        tvTimeDur4Sel.setOnClickListener(this)
        tvTimeDur5Sel.setOnClickListener(this)

        // 时段亮度
        tvBright1.setOnClickListener(this)
        tvBright2.setOnClickListener(this)
        tvBright3.setOnClickListener(this)
        tvBright4.setOnClickListener(this)
        tvBright5.setOnClickListener(this)

        tvBright1Sel.setOnClickListener(this)
        tvBright2Sel.setOnClickListener(this)
        tvBright3Sel.setOnClickListener(this)
        tvBright4Sel.setOnClickListener(this)
        tvBright5Sel.setOnClickListener(this)

        // 无人体亮度
        tvNobodyBright1.setOnClickListener(this)
        tvNobodyBright2.setOnClickListener(this)
        tvNobodyBright3.setOnClickListener(this)
        tvNobodyBright4.setOnClickListener(this)
        tvNobodyBright5.setOnClickListener(this)

        // 无人体亮度Sel
        tvNobodyBright1Sel.setOnClickListener(this)
        tvNobodyBright2Sel.setOnClickListener(this)
        tvNobodyBright3Sel.setOnClickListener(this)
        tvNobodyBright4Sel.setOnClickListener(this)
        tvNobodyBright5Sel.setOnClickListener(this)

        // LED控制方式
        tvSaveMode.setOnClickListener(this)
        tvSaveModeSel.setOnClickListener(this)
        tvSaveStartVol.setOnClickListener(this)
        tvSaveStartVolSel.setOnClickListener(this)
        tvSaveEndVol.setOnClickListener(this)
        tvSaveEndVolSel.setOnClickListener(this)
        tvSaveRatio.setOnClickListener(this)
        tvSaveRatioSel.setOnClickListener(this)

        // 显示锂电池布局，隐藏铅酸电池布局
        llLiBat.visibility = View.VISIBLE
        // The lead layout starts hidden; setUiParams below switches it if the loaded battery type
        // is lead.
        llLeadBat.visibility = View.GONE

        // Both buttons go through onClick, which checks BLE status before opening a dialog.
        btnSetParams.setOnClickListener(this)
        btnUserPwd.setOnClickListener(this)

        // readData is given "" as its default; the !! throws if it still returns null.
        val paramsStr = FileUtil.readData("def_params", "")!!
        // A stored string from onSubPause takes priority; without one the shared default array
        // from SlUtil is used as is.
        mParamsArr = if (paramsStr.isNotEmpty()) {
            slUtil.setParams(paramsStr)
        } else {
            slUtil.mParamsArray
        }
        // Runs after all listeners are set, so batClickHandle inside setUiParams can toggle them.
        setUiParams(mParamsArr)
    }

    /**
     * Turns the four lithium voltage rows and their arrows into editable or read-only. Read-only
     * removes the click listeners and makes the arrows INVISIBLE, which keeps their layout space
     * so the rows do not shift.
     */
    private fun batViewHandle(canEdit: Boolean) {
        if (canEdit) {
            tvLiOverProtectVol.setOnClickListener(this)
            tvLiOverRecoveryVol.setOnClickListener(this)
            tvLiLvr.setOnClickListener(this)
            tvLiLvd.setOnClickListener(this)
            tvLiOverProjectVolSel.setOnClickListener(this)
            tvLiOverRecoveryVolSel.setOnClickListener(this)
            tvLiLvrSel.setOnClickListener(this)
            tvLiLvdSel.setOnClickListener(this)
            tvLiOverProjectVolSel.visibility = View.VISIBLE
            tvLiOverRecoveryVolSel.visibility = View.VISIBLE
            tvLiLvrSel.visibility = View.VISIBLE
            tvLiLvdSel.visibility = View.VISIBLE
        } else {
            // A null listener makes these rows ignore taps, so preset voltages of fixed lithium
            // types stay as set.
            tvLiOverProtectVol.setOnClickListener(null)
            tvLiOverRecoveryVol.setOnClickListener(null)
            tvLiLvr.setOnClickListener(null)
            tvLiLvd.setOnClickListener(null)
            tvLiOverProjectVolSel.setOnClickListener(null)
            tvLiOverRecoveryVolSel.setOnClickListener(null)
            tvLiLvrSel.setOnClickListener(null)
            tvLiLvdSel.setOnClickListener(null)
            tvLiOverProjectVolSel.visibility = View.INVISIBLE
            tvLiOverRecoveryVolSel.visibility = View.INVISIBLE
            tvLiLvrSel.visibility = View.INVISIBLE
            tvLiLvdSel.visibility = View.INVISIBLE
        }
    }

    /**
     * Takes a battery hex code and configures the screen for it: editable lithium rows only for
     * the custom lithium battery or any lead battery, then the lithium or lead layout by type.
     * Both mBatListener and setUiParams call it after setting the name rows.
     */
    fun batClickHandle(hex: String) {
        // The name and type are derived from the hex, not from the view text, so the hex needs to
        // decode to the same battery the views show.
        if (ELiBattery.CUSTOM.v.equals(slUtil.hexToBatName(hex))
            || EBatteryType.LEAD_BAT.v.equals(slUtil.hexToBatTypeName(hex))
        ) {
            batViewHandle(true)
        } else {
            batViewHandle(false)
        }

        // A type matching neither name leaves both layouts as they were.
        val batTypeName = slUtil.hexToBatTypeName(hex)
        if (batTypeName == EBatteryType.LITHIUM_BAT.v) {
            llLiBat.visibility = View.VISIBLE
            llLeadBat.visibility = View.GONE
        } else if (batTypeName == EBatteryType.LEAD_BAT.v) {
            llLiBat.visibility = View.GONE
            llLeadBat.visibility = View.VISIBLE
        }
    }

    /**
     * Writes each entry of a parameter array into its views, choosing by key. Keys not listed are
     * ignored, and a key missing from the array leaves its views unchanged.
     */
    private fun setUiParams(params: SparseArray<String>) {
        // SparseArray visits entries in ascending key order, so the values of Constant keys decide
        // which field is applied first.
        for (i in 0 until params.size()) {
            when (params.keyAt(i)) {
                // Sets the layouts, both name rows and the editable state; later keys that read
                // tvBatName see this new name only if their key sorts above Constant.TX_BAT.
                Constant.TX_BAT -> {
                    val batTypeName: String? = slUtil.hexToBatTypeName(params.valueAt(i))
                    if (batTypeName == EBatteryType.LITHIUM_BAT.v) {
                        llLiBat.visibility = View.VISIBLE
                        llLeadBat.visibility = View.GONE
                    } else if (batTypeName == EBatteryType.LEAD_BAT.v) {
                        llLiBat.visibility = View.GONE
                        llLeadBat.visibility = View.VISIBLE
                    }
                    tvBatTypeName.text = batTypeName
                    tvBatName.text = slUtil.hexToBatName(params.valueAt(i))
                    // Called after the text is set; it derives everything from the hex again
                    // rather than from the view text.
                    batClickHandle(params.valueAt(i))
                }
                // Hour and minute texts are decoded separately from the same value, matching the
                // separate views that getParams later recombines.
                Constant.TX_TIME_DUR1 -> {
                    // 时段1时长
                    tvTimeDurHour1.text = slUtil.hexToDurHour(params.valueAt(i))
                    tvTimeDurMin1.text = slUtil.hexToDurMin(params.valueAt(i))
                }
                Constant.TX_TIME_DUR2 -> {
                    // 时段2时长
                    tvTimeDurHour2.text = slUtil.hexToDurHour(params.valueAt(i))
                    tvTimeDurMin2.text = slUtil.hexToDurMin(params.valueAt(i))
                }
                Constant.TX_TIME_DUR3 -> {
                    // 时段3时长
                    tvTimeDurHour3.text = slUtil.hexToDurHour(params.valueAt(i))
                    tvTimeDurMin3.text = slUtil.hexToDurMin(params.valueAt(i))
                }
                Constant.TX_TIME_DUR4 -> {
                    // 时段4时长
                    tvTimeDurHour4.text = slUtil.hexToDurHour(params.valueAt(i))
                    tvTimeDurMin4.text = slUtil.hexToDurMin(params.valueAt(i))
                }
                Constant.TX_TIME_DUR5 -> {
                    // 时段5时长
                    tvTimeDurHour5.text = slUtil.hexToDurHour(params.valueAt(i))
                    tvTimeDurMin5.text = slUtil.hexToDurMin(params.valueAt(i))
                }
                // Brightness values are shown as hexToStr gives them; getPercentIndex later
                // matches that text against mPercents.
                Constant.TX_BRIGHT1 -> {
                    // 时段1亮度
                    tvBright1.text = slUtil.hexToStr(params.valueAt(i))
                }
                Constant.TX_BRIGHT2 -> {
                    // 时段2亮度
                    tvBright2.text = slUtil.hexToStr(params.valueAt(i))
                }
                Constant.TX_BRIGHT3 -> {
                    // 时段3亮度
                    tvBright3.text = slUtil.hexToStr(params.valueAt(i))
                }
                Constant.TX_BRIGHT4 -> {
                    // 时段4亮度
                    tvBright4.text = slUtil.hexToStr(params.valueAt(i))
                }
                Constant.TX_BRIGHT5 -> {
                    // 时段5亮度
                    tvBright5.text = slUtil.hexToStr(params.valueAt(i))
                }
                // One decimal place, matching the width and precision getParams uses for this
                // field.
                Constant.TX_CUR_LEVEL -> {
                    // 充电电流
                    tvCurLevel.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.ONE)
                }
                // One device value fills both the lithium and lead views, since getParams sends
                // only one of them depending on the type.
                Constant.TX_LVD -> {
                    // 低压保护电压
                    tvLiLvd.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                    tvLeadLvd.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                }
                // Same shared filling for the low-voltage recovery value.
                Constant.TX_LVR -> {
                    // 低压解除电压
                    tvLiLvr.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                    tvLeadLvr.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                }
                // Two decimals, matching the light-control dialog's precision.
                Constant.TX_LIGHT_VOL -> {
                    // 光控开灯电压设定
                    tvLightControlVol.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                }
                // tvLightDelay is filled here, while getParams writes a fixed 00 pair in this
                // field position instead of reading this view.
                Constant.TX_LIGHT_DELAY -> {
                    // 光控延时
                    tvLightDelay.text = slUtil.hexToStr(params.valueAt(i))
                }
                // The decoded mode text also controls llSaveOption; the fourth entry of mSaveModes
                // hides it, the same rule as in mSaveModeListener.
                Constant.TX_SAVE_MODE -> {
                    // 控制方式
                    tvSaveMode.text = slUtil.hexToSaveMode(params.valueAt(i))
                    // 选中第四种控制方式时隐藏降额参数项
                    if (tvSaveMode.text.toString() == slUtil.mSaveModes[3]) {
                        llSaveOption.visibility = View.GONE
                    } else {
                        llSaveOption.visibility = View.VISIBLE
                    }
                }
                Constant.TX_SAVE_START_VOL -> {
                    // 降压开始电压
                    tvSaveStartVol.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                }
                Constant.TX_SAVE_END_VOL -> {
                    // 降压结束电压
                    tvSaveEndVol.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                }
                // The ratio is shown as plain decoded text, which the save-ratio branch in onClick
                // matches against mPercents.
                Constant.TX_SAVE_RATIO -> {
                    // 逐时降低系数
                    tvSaveRatio.text = slUtil.hexToStr(params.valueAt(i))
                }
                // This shared field fills the lithium over-protect view and, unless the name is
                // GEL, the lead equalization view.
                Constant.TX_OVER_PROJECT_VOL -> {
                    // 过充保护电压
                    tvLiOverProtectVol.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)

                    // For GEL the equalization row is hidden and its text forced to 14.80, which
                    // getParams still sends for a lead battery.
                    if (tvBatName.text.equals(ELeadBattery.GEL.value)) { // 胶体隐藏
                        llLeadEqualizationChargeVol.visibility = View.GONE
                        tvLeadEqualizationChargeVol.text = "14.80"
                    } else {
                        llLeadEqualizationChargeVol.visibility = View.VISIBLE
                        tvLeadEqualizationChargeVol.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                    }
                }
                // The shared recovery field fills both the lithium recovery view and the lead
                // boost view.
                Constant.TX_OVER_RECOVERY_VOL -> {
                    // 过充恢复电压
                    tvLiOverRecoveryVol.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                    tvLeadBoostChargeVol.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                }
                // Only a lead view exists for this value, but getParams sends it for every type.
                Constant.TX_FLOAT_VOL -> {
                    // 浮充电压
                    tvLeadFloatVol.text = slUtil.hexToDigit(params.valueAt(i), EDigitPlace.TWO)
                }
                // Capacity and the induction delay are shown as plain decoded text; getParams
                // writes them back with widths 4 and 2.
                Constant.TX_BAT_CAPACITY -> {
                    // 电池容量
                    tvBatCapacity.text = slUtil.hexToStr(params.valueAt(i))
                }
                Constant.TX_INDUCTION_DELAY -> {
                    // 人体感应延时
                    tvLightControlDelay.text = slUtil.hexToStr(params.valueAt(i))
                }
                // No-body brightness texts use the same decoding as the period brightness.
                Constant.TX_NOBODY_BRIGHT1 -> {
                    // 无人体亮度1
                    tvNobodyBright1.text = slUtil.hexToStr(params.valueAt(i))
                }
                Constant.TX_NOBODY_BRIGHT2 -> {
                    // 无人体亮度2
                    tvNobodyBright2.text = slUtil.hexToStr(params.valueAt(i))
                }
                Constant.TX_NOBODY_BRIGHT3 -> {
                    // 无人体亮度3
                    tvNobodyBright3.text = slUtil.hexToStr(params.valueAt(i))
                }
                Constant.TX_NOBODY_BRIGHT4 -> {
                    // 无人体亮度4
                    tvNobodyBright4.text = slUtil.hexToStr(params.valueAt(i))
                }
                Constant.TX_NOBODY_BRIGHT5 -> {
                    // 无人体亮度5
                    tvNobodyBright5.text = slUtil.hexToStr(params.valueAt(i))
                }
                else -> {
                }
            }
        }
    }

    /**
     * Saves the current values to a file named by the event, only when the voltage relations pass;
     * a failed check has already shown its alert and nothing is written.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveParamsEvent(event: SaveParamsEvent) {
        if (!handleRelation()) return
        val fileName = event.fileName
        // The unframed form, without the password, goes to the file.
        val params = getParams(null)
        val savePath = FileUtil.saveFileToStorage(fileName, params, "params")
        // A null path from saveFileToStorage is taken as failure.
        if (savePath == null) {
            context!!.showMesssage(getString(R.string.m_save_failure))
        } else {
            context!!.showMesssage(getString(R.string.m_save_success))
        }
    }

    /**
     * Loads an imported parameter string into the views, accepting only exactly 128 characters;
     * any other length shows a failure message and changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportParamsEvent(event: ImportParamsEvent) {
        val data = event.data
        if (data.length != 128) {
            context!!.showMesssage(getString(R.string.m_import_failure))
            return
        }
        // fillParamsArr turns the string into the keyed array that setUiParams expects.
        setUiParams(slUtil.fillParamsArr(data))
        // Run only to show an alert if the imported values break a rule; the import stays applied
        // whatever it returns.
        handleRelation()
        // Posts a page change with 2, then confirms success.
        EventBus.getDefault().post(ViewPageChangeEvent(2))
        context!!.showMesssage(getString(R.string.m_import_success))
    }

    /**
     * Hands each page of an imported memory dump to the SlUtil setter for that page. The page is
     * chosen by its position in contentArr (valueAt index), not by the array key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportE2promEvent(event: ImportE2promEvent) {
        // The loop is passed to ThreadUtils.asyn; the page-change post and message below run on
        // the main thread right after this call.
        ThreadUtils.asyn(Runnable {
            for (i in 0 until event.contentArr.size()) {
                // The trim drops every leading and trailing character at or below space, including
                // control characters, before the content is passed on.
                val content = event.contentArr.valueAt(i).trim { it <= ' ' }
                // Positions 8, 9, 13 and 14 are skipped, and positions above the known ones fall
                // to else.
                when (i) {
                    3 -> {
                        // 老化日志
                        slUtil.setAging(content)
                    }
                    4 -> {
                        // 上位机设置用户参数Ⅰ
                        slUtil.setParams1(null, content)
                    }
                    5 -> {
                        // 上位机设置用户参数Ⅱ
                        slUtil.setParams2(null, content)
                    }
                    6 -> {
                        // 用户查询历史参数记录（出场值）
                        slUtil.setHistory(null, content)
                    }
                    7 -> {
                        // 用户修改设置参数密码记录
                        slUtil.setPwd(null, content)
                    }
                    // Listed so these positions are named as ignored, with an empty branch.
                    8, 9, 13, 14 -> {
                    }
                    10 -> {
                        //出厂测试1
                        slUtil.setFactoryTest(null, content)
                    }
                    11 -> {
                        // 电池自检记录
                        slUtil.setSelfInspect(null, content)
                    }
                    12 -> {
                        // 控制器名称
                        EventBus.getDefault().post(
                            DeviceNameEvent(
                                content
                            )
                        )
                    }
                    15 -> {
                        // 运行天数
                        slUtil.setRunDays(null, content)
                    }
                    in 16..115 -> {
                        // 记录日志
                        slUtil.setLog(null, content, i)
                    }
                    Constant.RX_PAGE_CNT -> {
                        // 上位机操作实况参数
                        slUtil.setLive(null, content)
                    }
                    else -> {
                    }
                }
            }
        })
        // Posts a page change with 1 for this import, unlike the 2 used for a parameter import.
        EventBus.getDefault().post(ViewPageChangeEvent(1))
        context!!.showMesssage(getString(R.string.m_import_success))
    }

    /**
     * Writes the current values to a timestamped text file in the "export" location and, if that
     * worked, opens a dialog with the path and the content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExportOnlineParamsEvent(event: ExportOnlineParamsEvent) {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DATE]
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        val second = calendar[Calendar.SECOND]
        // Fields are not zero-padded and the name ends with a dash before ".txt"; for example,
        // month 3 appears as 3, not 03.
        var fileName = "$year-$month-$day-$hour-$minute-$second-"
        fileName += ".txt"
        // Export uses the unframed string, so no password or framing pairs are included.
        val params = getParams(null)
        val path = FileUtil.saveFileToStorage(fileName, params, "export")
        // A null path shows nothing at all.
        if (path != null) {
            FileExportDialog.show(context!!, path, params)
        }
    }

    /**
     * Each case opens a picker or CommonDialog seeded with the current text, with bounds chosen
     * from the selected battery where they differ.
     */
    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch and does nothing.
        when (v?.id) {
            R.id.tvBatName,
            R.id.tvBatSel,
            R.id.tvBatTypeName -> {
                val batName: String = tvBatName.text.toString()
                // The picker only opens when the displayed name is found; an unknown or empty name
                // makes a tap do nothing.
                val indexList = getBatIndexList(batName)
                if (indexList != null) {
                    val batTypeIndex = indexList[0]
                    val batNameIndex = indexList[1]
                    mBatPick = OptionPickerView(context)
                    // Positions found in slUtil.mBatTypeArray are applied to mBatTypeList and
                    // mBatList, so all three need the same order.
                    mBatPick!!.setOptions(mBatTypeList, mBatList)
                    mBatPick!!.setCurrentOptions(batTypeIndex, batNameIndex)
                    mBatPick!!.setOnWheelListener(mBatListener)
                    mBatPick!!.showAtBottom()
                }
            }
            // Stops here when checkBleStatus returns false, before any validation.
            R.id.btnSetParams -> {
                // BLE is checked before the voltage rules, so with no BLE no alerts appear.
                if (!BleUtil.instance().checkBleStatus(context!!)) return
                setPvParams()
            }
            // The empty string is the dialog's starting value; the answer returns to
            // mOnResultListner under btnUserPwd.id.
            R.id.btnUserPwd -> {
                if (!BleUtil.instance().checkBleStatus(context!!)) return
                PwdChangeDialog.show(context!!, btnUserPwd.id, "", mOnResultListner)
            }
            // 充电电流点击事件
            R.id.tvCurLevel, R.id.tvCurLevelSel -> {
                // An empty current text starts the dialog at 0.3.
                val value: String = tvCurLevel.text.toString()
                var defVal = "0.3"
                if (value.isNotEmpty()) defVal = value
                val checkBatName = tvBatName.text.toString()
                // The bounds are picked on every open, for the battery selected now. Single-cell
                // lithium allows 0.3 to 10.0 A, custom 0.1 to 10.0, and all others 0.1 to 3.0.
                if (checkBatName == ELiBattery.ONE_S_LIFEPO4.v || checkBatName == ELiBattery.ONE_S_TERNARY.v) {
                    mCurLevelMin = "0.3"
                    mCurLevelMax = "10.0"
                } else if (checkBatName == ELiBattery.CUSTOM.v) {
                    mCurLevelMin = "0.1"
                    mCurLevelMax = "10.0"
                } else {
                    mCurLevelMin = "0.1"
                    mCurLevelMax = "3.0"
                }
                // The dialog reports back under R.id.tvCurLevel with one decimal place; that
                // result only updates the text and runs no relation check.
                CommonDialog.show(
                    context!!,
                    R.id.tvCurLevel,
                    R.layout.dialog_common,
                    mCurLevelMin,  // 最小值
                    mCurLevelMax,  // 最大值
                    defVal,  // 默认值
                    "A",  // 单位
                    1,  // 保留小数点
                    mOnResultListner
                )
            }
            // 锂电池过充保护电压
            R.id.tvLiOverProtectVol, R.id.tvLiOverProjectVolSel -> {
                // The lithium rows open with ids that mOnResultListner matches, and each result
                // there runs handleRelation.
                var overProtect: String = tvLiOverProtectVol.text.toString()
                if (overProtect.isEmpty()) overProtect = "3.60"
                // This dialog uses R.id.tvOverProtectVol, not the row's own id, because that is
                // the id matched in mOnResultListner; the range is 3.20 to 17.00 V with two
                // decimals.
                CommonDialog.show(
                    context!!,
                    R.id.tvOverProtectVol, R.layout.dialog_common, "3.20", "17.00", overProtect, "V", 2,
                    mOnResultListner
                )
            }
            // 锂电池过充恢复电压
            R.id.tvLiOverRecoveryVol, R.id.tvLiOverRecoveryVolSel -> {
                var overRecovery: String = tvLiOverRecoveryVol.text.toString()
                if (overRecovery.isEmpty()) overRecovery = "3.40"
                // Ranges for the lithium rows are the same for every lithium battery; the preset
                // values come from mBatListener.
                CommonDialog.show(
                    context!!, R.id.tvLiOverRecoveryVol, R.layout.dialog_common,"3.10",
                    "16.90", overRecovery, "V",
                    2, mOnResultListner
                )
            }
            // 锂电池低压解除电压
            R.id.tvLiLvr, R.id.tvLiLvrSel -> {
                var lvr: String = tvLiLvr.text.toString()
                if (lvr.isEmpty()) lvr = "3.20"
                CommonDialog.show(
                    context!!, R.id.tvLiLvr, R.layout.dialog_common, "2.80", "16.00", lvr, "V",
                    2, mOnResultListner
                )
            }
            // 锂电池低压保护电压
            R.id.tvLiLvd, R.id.tvLiLvdSel -> {
                var lvd: String = tvLiLvd.text.toString()
                if (lvd.isEmpty()) lvd = "2.80"
                CommonDialog.show(
                    context!!, R.id.tvLiLvd, R.layout.dialog_common, "2.60", "15.00", lvd, "V",
                    2, mOnResultListner
                )
            }
            // 铅酸电池均衡充电电压
            R.id.tvLeadEqualizationChargeVol, R.id.tvLeadEqualizationChargeVolSel -> {
                // Lead rows open their dialogs with the short ids (tvEqualizationChargeVol,
                // tvBoostChargeVol, tvLvr, tvLvd, tvFloatVol) that mOnResultListner maps back to
                // the lead views.
                var chargeVol: String = tvLeadEqualizationChargeVol.text.toString()
                if (chargeVol.isEmpty()) chargeVol = "14.80"
                // 14.00 to 15.00 V, two decimals; the 14.80 start matches the lead preset.
                CommonDialog.show(
                    context!!,
                    R.id.tvEqualizationChargeVol,
                    R.layout.dialog_common, "14.00", "15.00", chargeVol, "V",
                    2, mOnResultListner
                )
            }
            // 铅酸电池强充电压
            R.id.tvLeadBoostChargeVol, R.id.tvLeadBoostChargeVolSel -> {
                var boostCharge: String = tvLeadBoostChargeVol.text.toString()
                if (boostCharge.isEmpty()) boostCharge = "14.50"
                CommonDialog.show(
                    context!!,
                    R.id.tvBoostChargeVol, R.layout.dialog_common, "14.00", "14.70", boostCharge, "V",
                    2, mOnResultListner
                )
            }
            // 铅酸电池低压解除电压
            R.id.tvLeadLvr, R.id.tvLeadLvrSel -> {
                var lvr: String = tvLeadLvr.text.toString()
                if (lvr.isEmpty()) lvr = "12.50"
                CommonDialog.show(
                    context!!, R.id.tvLvr, R.layout.dialog_common, "11.30", "12.80", lvr,
                    "V", 2, mOnResultListner
                )
            }
            // 铅酸电池低压保护电压
            R.id.tvLeadLvd, R.id.tvLeadLvdSel -> {
                var lvd: String = tvLeadLvd.text.toString()
                if (lvd.isEmpty()) lvd = "11.00"
                CommonDialog.show(
                    context!!, R.id.tvLvd, R.layout.dialog_common, "10.50", "12.00", lvd, "V",
                    2, mOnResultListner
                )
            }
            // 铅酸电池浮充电压
            R.id.tvLeadFloatVol, R.id.tvLeadFloatVolSel -> {
                var floatVol: String = tvLeadFloatVol.text.toString()
                if (floatVol.isEmpty()) floatVol = "13.70"

                CommonDialog.show(
                    context!!, R.id.tvFloatVol, R.layout.dialog_common, "13.00", "14.50", floatVol,
                    "V", 2, mOnResultListner
                )
            }
            // 光控延时
            R.id.tvLightControlDelay, R.id.tvLightControlDelaySel -> {
                // This delay row takes whole numbers from 0 to 240 with unit 秒; its result is
                // copied without a relation check.
                var delay: String =tvLightControlDelay.text.toString()
                if (delay.isEmpty()) delay = "0"
                // Zero decimal places, matching getParams writing this value with strToHex width
                // 2.
                CommonDialog.show(
                    context!!, R.id.tvLightControlDelay, R.layout.dialog_common, "0","240",
                        delay, "秒", 0, mOnResultListner
                )
            }
            // 光控亮灯电压
            R.id.tvLightControlVol, R.id.tvLightControlVolSel -> {
                // An empty text starts at 0, below the dialog's 1.00 minimum.
                var vol: String = tvLightControlVol.text.toString()
                if (vol.isEmpty()) vol = "0"

                val batName = tvBatName.text.toString()
                // The lead check converts the name to hex and back to a type name, so any lead
                // name is covered without listing them.
                if (ELiBattery.CUSTOM.v.equals(batName)
                    || ELiBattery.THREE_S_TERNARY.v.equals(batName)
                    || ELiBattery.FOUR_S_LIFEPO4.v.equals(batName)
                    || slUtil.hexToBatTypeName(slUtil.batToHex(batName)).equals(EBatteryType.LEAD_BAT.v)
                ) {
                    CommonDialog.show(
                        context!!, R.id.tvLightControlVol, R.layout.dialog_common, "1.00","10.00", vol,
                        "V", 2, mOnResultListner
                    )
                    return
                }
                // Only the single-cell lithium batteries reach this narrower 1.00 to 3.00 V range.
                CommonDialog.show(
                    context!!, R.id.tvLightControlVol, R.layout.dialog_common, "1.00", "3.00", vol,
                    "V", 2, mOnResultListner
                )
            }
            // 光控延时
            R.id.tvLightDelay, R.id.tvLightDelaySel -> {
                // 0 to 60 with unit 分钟 and no decimals; the result updates only tvLightDelay.
                var delay: String = tvLightDelay.text.toString()
                if (delay.isEmpty()) delay = "0"
                CommonDialog.show(
                    context!!, R.id.tvLightDelay, R.layout.dialog_common, "0","60",
                        delay, "分钟", 0, mOnResultListner
                )
            }
            // 时段1时长
            R.id.tvTimeDur1Sel, R.id.llDur1 -> {
                // Period 1 starts at hour index 5 when the current label is not found; the other
                // periods start at 0.
                var durHourIndex1 = 5
                var durMinIndex1 = 0
                // Each picker entry is joined as hour text plus minute text and compared with
                // getDurTime, which uses the same suffixed format.
                for (i in slUtil.mMins12.indices) {
                    val mins = slUtil.mMins12[i]
                    for (j in mins.indices) {
                        val dur1 = slUtil.mHours12[i] + slUtil.mMins12[i][j]
                        val dTime = getDurTime(
                            tvTimeDurHour1,
                            tvTimeDurMin1
                        )
                        // dTime does not change inside the loops; it is rebuilt on every pass only
                        // because it is computed there.
                        if (dur1 == dTime) {
                            durHourIndex1 = i
                            durMinIndex1 = j
                            // The break leaves only the inner loop; the outer loop keeps scanning
                            // the remaining hours.
                            break
                        }
                    }
                }
                // The picker reference is kept so mTimeDurListener can see that period 1's sheet
                // is showing.
                mTimeDurPick1 = show12HourPickerView(durHourIndex1, durMinIndex1)
            }

            // 时段2时长
            R.id.llDur2, R.id.tvTimeDur2Sel -> {
                // Periods 2 to 4 repeat the period 1 search over the twelve-hour lists, starting
                // at index 0 when nothing matches.
                var durHourIndex2 = 0
                var durMinIndex2 = 0
                for (i in slUtil.mMins12.indices) {
                    val mins = slUtil.mMins12[i]
                    for (j in mins.indices) {
                        val dur2 = slUtil.mHours12[i] + slUtil.mMins12[i][j]
                        val dTime = getDurTime(
                            tvTimeDurHour2,
                            tvTimeDurMin2
                        )
                        if (dur2 == dTime) {
                            durHourIndex2 = i
                            durMinIndex2 = j
                            break
                        }
                    }
                }
                mTimeDurPick2 = show12HourPickerView(durHourIndex2, durMinIndex2)
            }

            // 时段3时长
            R.id.llDur3, R.id.tvTimeDur3Sel -> {
                var durHourIndex3 = 0
                var durMinIndex3 = 0
                for (i in slUtil.mMins12.indices) {
                    val mins = slUtil.mMins12[i]
                    for (j in mins.indices) {
                        val dur3 = slUtil.mHours12[i] + slUtil.mMins12[i][j]
                        val dTime = getDurTime(
                            tvTimeDurHour3,
                            tvTimeDurMin3
                        )
                        if (dur3 == dTime) {
                            durHourIndex3 = i
                            durMinIndex3 = j
                            break
                        }
                    }
                }
                mTimeDurPick3 = show12HourPickerView(durHourIndex3, durMinIndex3)
            }

            // 时段4时长
            R.id.llDur4, R.id.tvTimeDur4Sel -> {
                var durHourIndex4 = 0
                var durMinIndex4 = 0
                for (i in slUtil.mMins12.indices) {
                    val mins = slUtil.mMins12[i]
                    for (j in mins.indices) {
                        val dur4 = slUtil.mHours12[i] + slUtil.mMins12[i][j]
                        val dTime = getDurTime(
                            tvTimeDurHour4,
                            tvTimeDurMin4
                        )
                        if (dur4 == dTime) {
                            durHourIndex4 = i
                            durMinIndex4 = j
                            break
                        }
                    }
                }
                mTimeDurPick4 = show12HourPickerView(durHourIndex4, durMinIndex4)
            }

            // 时段5时长
            R.id.llDur5, R.id.tvTimeDur5Sel -> {
                var durHourIndex5 = 0
                var durMinIndex5 = 0
                // Period 5 searches the six-hour lists and opens the six-hour picker.
                for (i in slUtil.mHours6.indices) {
                    val mins = slUtil.mMins6[i]
                    for (j in mins.indices) {
                        val dur5 = slUtil.mHours6[i] + slUtil.mMins6[i][j]
                        val dTime = getDurTime(
                            tvTimeDurHour5,
                            tvTimeDurMin5
                        )
                        if (dur5 == dTime) {
                            durHourIndex5 = i
                            durMinIndex5 = j
                            break
                        }
                    }
                }
                // Stored in mTimeDurPick5, the last picker mTimeDurListener checks.
                mTimeDurPick5 = show6HourPickerView(durHourIndex5, durMinIndex5)
            }

            // 时段1亮度
            R.id.tvBright1, R.id.tvBright1Sel -> {
                // getPercentIndex picks the start position; the sheet is kept so mPercentListener
                // routes the choice to period 1.
                mBrightPick1 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvBright1.text.toString()),
                    mPercentListener
                )
            }
            // 时段2亮度
            R.id.tvBright2, R.id.tvBright2Sel -> {
                mBrightPick2 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvBright2.text.toString()),
                    mPercentListener
                )
            }
            // 时段3亮度
            R.id.tvBright3, R.id.tvBright3Sel -> {
                mBrightPick3 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvBright3.text.toString()),
                    mPercentListener
                )
            }
            // 时段4亮度
            R.id.tvBright4, R.id.tvBright4Sel -> {
                mBrightPick4 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvBright4.text.toString()),
                    mPercentListener
                )
            }
            // 时段5亮度
            R.id.tvBright5, R.id.tvBright5Sel -> {
                mBrightPick5 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvBright5.text.toString()),
                    mPercentListener
                )
            }

            // 无人体亮度1
            R.id.tvNobodyBright1, R.id.tvNobodyBright1Sel -> {
                mNobodyBrightPick1 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvNobodyBright1.text.toString()),
                    mPercentListener
                )
            }
            // 无人体亮度2
            R.id.tvNobodyBright2, R.id.tvNobodyBright2Sel -> {
                mNobodyBrightPick2 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvNobodyBright2.text.toString()),
                    mPercentListener
                )
            }
            // 无人体亮度3
            R.id.tvNobodyBright3, R.id.tvNobodyBright3Sel -> {
                mNobodyBrightPick3 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvNobodyBright3.text.toString()),
                    mPercentListener
                )
            }
            // 无人体亮度4
            R.id.tvNobodyBright4, R.id.tvNobodyBright4Sel -> {
                mNobodyBrightPick4 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvNobodyBright4.text.toString()),
                    mPercentListener
                )
            }
            // 无人体亮度5
            R.id.tvNobodyBright5, R.id.tvNobodyBright5Sel -> {
                mNobodyBrightPick5 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tvNobodyBright5.text.toString()),
                    mPercentListener
                )
            }

            // 降压开始电压
            R.id.tvSaveStartVol, R.id.tvSaveStartVolSel -> {
                // With an empty text the dialog starts at 3.30, a lithium-range value, whichever
                // battery is selected.
                var saveStartVol: String = tvSaveStartVol.text.toString()
                if (saveStartVol.isEmpty()) saveStartVol = "3.30"
                val batName1 = tvBatName.text.toString()
                // Ranges depend on the battery: single-cell lithium 2.80 to 4.20, custom 2.80 to
                // 16.00, 3S 10.80 to 12.30, 4S 12.40 to 14.40, lead 11.50 to 14.00. A name
                // matching none opens no dialog.
                if (batName1 == ELiBattery.ONE_S_LIFEPO4.v
                    || batName1 == ELiBattery.ONE_S_TERNARY.v
                ) {
                    CommonDialog.show(
                        context!!,
                        R.id.tvSaveStartVol,
                        R.layout.dialog_common, "2.80", "4.20", saveStartVol, "V",
                        2, mOnResultListner
                    )
                    return
                } else if (batName1 == ELiBattery.CUSTOM.v) {
                    CommonDialog.show(
                        context!!, R.id.tvSaveStartVol, R.layout.dialog_common, "2.80", "16.00",
                        saveStartVol, "V", 2, mOnResultListner
                    )
                    return
                } else if (batName1 == ELiBattery.THREE_S_TERNARY.v) {
                    CommonDialog.show(
                        context!!, R.id.tvSaveStartVol, R.layout.dialog_common, "10.80", "12.30",
                        saveStartVol, "V", 2, mOnResultListner
                    )
                    return
                } else if (batName1 == ELiBattery.FOUR_S_LIFEPO4.v) {
                    CommonDialog.show(
                        context!!, R.id.tvSaveStartVol, R.layout.dialog_common, "12.40", "14.40",
                        saveStartVol, "V", 2, mOnResultListner
                    )
                    return
                } else if (batName1 == ELeadBattery.LIQUID_LEAD_ACID.value
                    || batName1 == ELeadBattery.GEL.value
                    || batName1 == ELeadBattery.AGM.value
                ) {
                    CommonDialog.show(
                        context!!, R.id.tvSaveStartVol, R.layout.dialog_common, "11.50", "14.00",
                        saveStartVol, "V", 2, mOnResultListner
                    )
                    return
                }
            }

            // 降压结束电压
            R.id.tvSaveEndVol, R.id.tvSaveEndVolSel -> {
                // Same per-battery choice for the save end voltage, each range ending below or at
                // its save start range; a name matching none opens no dialog.
                var saveEndVol: String = tvSaveEndVol.text.toString()
                if (saveEndVol.isEmpty()) saveEndVol = "3.10"
                val batName2 = tvBatName.text.toString()
                if (batName2 == ELiBattery.ONE_S_LIFEPO4.v
                    || batName2 == ELiBattery.ONE_S_TERNARY.v
                ) {
                    CommonDialog.show(
                        context!!, R.id.tvSaveEndVol,
                        R.layout.dialog_common, "2.80", "4.20", saveEndVol, "V",
                        2, mOnResultListner
                    )
                    return
                } else if (batName2 == ELiBattery.CUSTOM.v) {
                    CommonDialog.show(
                        context!!, R.id.tvSaveEndVol,
                        R.layout.dialog_common, "2.70", "15.90", saveEndVol, "V",
                        2, mOnResultListner
                    )
                    return
                } else if (batName2 == ELiBattery.THREE_S_TERNARY.v) {
                    CommonDialog.show(
                        context!!, R.id.tvSaveEndVol,
                        R.layout.dialog_common, "9.00", "11.10", saveEndVol, "V",
                        2, mOnResultListner
                    )
                    return
                } else if (batName2 == ELiBattery.FOUR_S_LIFEPO4.v) {
                    CommonDialog.show(
                        context!!, R.id.tvSaveEndVol,
                        R.layout.dialog_common, "12.00", "12.80", saveEndVol, "V",
                        2, mOnResultListner
                    )
                    return
                } else if (batName2 == ELeadBattery.LIQUID_LEAD_ACID.value
                    || batName2 == ELeadBattery.GEL.value
                    || batName2 == ELeadBattery.AGM.value
                ) {
                    CommonDialog.show(
                        context!!, R.id.tvSaveEndVol,
                        R.layout.dialog_common, "11.00", "13.50", saveEndVol, "V",
                        2, mOnResultListner
                    )
                    return
                }
            }

            // 控制方式
            R.id.tvSaveMode, R.id.tvSaveModeSel -> {
                // The picker starts on the mode matching the current text, or the first entry when
                // nothing matches.
                var saveModeIndex = 0
                for (i in slUtil.mSaveModes.indices) {
                    if (slUtil.mSaveModes[i]
                            .equals(tvSaveMode.text.toString())
                    ) {
                        saveModeIndex = i
                        break
                    }
                }
                // mSaveModeListener handles the choice; the reference is stored but no listener
                // checks it.
                mSaveModePick = showPickerView(
                    slUtil.mSaveModes,
                    saveModeIndex,
                    mSaveModeListener
                )
            }

            // 逐时降低系数
            R.id.tvSaveRatio, R.id.tvSaveRatioSel -> {
                // Searches mPercents from index 1 up to the size of mSaveRatios and starts the
                // picker at the matching index minus one, mirroring the plus one in
                // mPercentListener; no match starts it on the last ratio.
                var saveRatioIndex = slUtil.mSaveRatios.size - 1
                // The range includes mSaveRatios.size, so mPercents must have at least one entry
                // more than mSaveRatios.
                for (i in 1..slUtil.mSaveRatios.size) {
                    if (slUtil.mPercents[i] == tvSaveRatio.text.toString()) {
                        saveRatioIndex = i - 1
                        break
                    }
                }
                // Opened on mSaveRatios but submitted through mPercentListener, which is why the
                // index mapping above goes through mPercents.
                mSaveRatioPick = showPickerView(
                    slUtil.mSaveRatios,
                    saveRatioIndex,
                    mPercentListener
                )
            }
            else -> {
            }
        }
    }

    /**
     * Applies a chosen control mode to the view and to SlUtil, and hides or shows llSaveOption by
     * the same fourth-entry rule setUiParams uses.
     */
    private val mSaveModeListener: WheelPicker.OnWheelListener<IntArray> =
        object : WheelPicker.OnWheelListener<IntArray> {
            override fun onSubmit(result: IntArray) {
                // result[0] indexes mSaveModes directly, the same list shown in the picker.
                val mode = slUtil.mSaveModes[result[0]]
                tvSaveMode.text = mode
                // The text view is what getParams reads; the SlUtil field is kept in step with it.
                slUtil.mSaveMode = mode
                // 选中第四种控制方式时隐藏降额参数项
                if (mode == slUtil.mSaveModes[3]) {
                    llSaveOption.visibility = View.GONE
                } else {
                    llSaveOption.visibility = View.VISIBLE
                }
            }
        }

    /**
     * Receives every CommonDialog and password dialog result, keyed by the id the caller passed
     * when opening it, so a dialog opened with an id missing here is ignored.
     */
    private val mOnResultListner: BaseDialogFrag.OnResultListner =
        object : BaseDialogFrag.OnResultListner {
            override fun onResult(id: Int, result: String?) {
                // Voltage results that take part in handleRelation re-run it right away, so an
                // alert appears as soon as a value breaks a rule; the value is kept either way.
                when (id) {
                    R.id.tvCurLevel, R.id.tvCurLevelSel -> {
                        tvCurLevel.text = result
                    }
                    // Matches the id used when the lithium over-protect dialog is opened.
                    R.id.tvOverProtectVol, R.id.tvLiOverProjectVolSel -> {
                        tvLiOverProtectVol.text = result
                        LogUtil.e("tvOverProtectVol 111")
                        // The check only warns; nothing is undone when it returns false.
                        handleRelation()
                    }
                    R.id.tvLiOverRecoveryVol, R.id.tvLiOverRecoveryVolSel -> {
                        tvLiOverRecoveryVol.text = result
                        LogUtil.e("tvLiOverRecoveryVol 111")
                        handleRelation()
                    }
                    R.id.tvLiLvr, R.id.tvLiLvrSel -> {
                        tvLiLvr.text = result
                        LogUtil.e("tvLiLvr 111")
                        handleRelation()
                    }
                    R.id.tvLiLvd, R.id.tvLiLvdSel -> {
                        tvLiLvd.text = result
                        LogUtil.e("tvLiLvd 111")
                        handleRelation()
                    }
                    // Lead equalization result, mapped from the short id back to the lead view.
                    R.id.tvEqualizationChargeVol, R.id.tvEqualizationChargeVolSel -> {
                        tvLeadEqualizationChargeVol.text = result
                        LogUtil.e("tvEqualizationChargeVol 111")
                        handleRelation()
                    }
                    R.id.tvBoostChargeVol, R.id.tvBoostChargeVolSel -> {
                        tvLeadBoostChargeVol.text = result
                        LogUtil.e("tvBoostChargeVol 111")
                        handleRelation()
                    }
                    R.id.tvLvr, R.id.tvLvrSel -> {
                        tvLeadLvr.text = result
                        LogUtil.e("tvLvr 111")
                        handleRelation()
                    }
                    R.id.tvLvd, R.id.tvLvdSel -> {
                        tvLeadLvd.text = result
                        LogUtil.e("tvLvd 111")
                        handleRelation()
                    }
                    // Float voltage results skip handleRelation even though the lead rules use
                    // this value; the rules run again on the next relevant change or before a
                    // send.
                    R.id.tvFloatVol, R.id.tvFloatVolSel -> {
                        tvLeadFloatVol.text = result
                    }
                    R.id.tvLightControlDelay, R.id.tvLightControlDelaySel -> {
                        tvLightControlDelay.text = result
                    }
                    R.id.tvLightControlVol, R.id.tvLightControlVolSel -> {
                        tvLightControlVol.text = result
                    }
                    R.id.tvLightDelay, R.id.tvLightDelaySel -> {
                        tvLightDelay.text = result
                    }
                    R.id.tvSaveStartVol, R.id.tvSaveStartVolSel -> {
                        tvSaveStartVol.text = result
                        handleRelation()
                    }
                    R.id.tvSaveEndVol, R.id.tvSaveEndVolSel -> {
                        tvSaveEndVol.text = result
                        handleRelation()
                    }
                    // Expects "old,new" from PwdChangeDialog; the request is only built when the
                    // fragment's context reports a connection.
                    R.id.btnUserPwd -> {
                        if (result != null) {
                            // A blank result or a missing connection ends here without a message.
                            if (result.trim { it <= ' ' }.isEmpty() || !context!!.isConnected()) return
                            // 旧密码与新密码以逗号分隔
                            val pwd = result.split(",".toRegex()).toTypedArray()
                            // The first part is the old password and the second the new one.
                            val oldPwd = pwd[0]
                            val newPwd = pwd[1]
                            // Both parts must be exactly six characters, the same length getParams
                            // embeds for a parameter send.
                            if (oldPwd.length != 6 || newPwd.length != 6) {
                                context!!.showMesssage(getString(R.string.m_pwd_length_error))
                                return
                            }
                            // Built for Constant.PWD_USER and sent so the reply arrives under
                            // ERxType.SINGLE_RESULT.
                            val cmd = slUtil.getPwd(Constant.PWD_USER, oldPwd, newPwd)
                            slUtil.txNormalSend(ERxType.SINGLE_RESULT, cmd)
                        }
                    }
                    // The password dialog result from setPvParams; nothing happens without a
                    // connection or with a null result.
                    R.id.btnSetParams -> {
                        if (context!!.isConnected() && result != null) {
                            val pwdStr = result.trim { it <= ' ' }
                            // The length is checked on the trimmed text.
                            if (pwdStr.length == 6) {
                                // The untrimmed result is passed on, and only a six-character
                                // value is embedded by getParams.
                                uploadPvParams(result)
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
}
