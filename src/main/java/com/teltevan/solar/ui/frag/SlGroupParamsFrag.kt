/*
 * Displays one block of device parameters as TextViews, lets the user edit them, and turns them
 * into the hex string that is stored, exported or sent to a device group. Values arrive as a
 * SparseArray keyed by Constant.TX_* and setUiParams writes them into the views. getParams reads
 * the same views back in a fixed order, so the views hold the only working copy. Clicks open a
 * wheel picker or CommonDialog, whose results return through shared listeners that update a view
 * and often rerun handleRelation. EventBus events drive saving, importing, exporting and the
 * password-gated group send.
 */
package com.teltevan.solar.ui.frag

import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.util.size

import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import cn.qqtheme.framework.picker.OptionPickerView
import cn.qqtheme.framework.picker.WheelPicker

import com.teltevan.solar.R
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.bean.BatteryBean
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
import com.teltevan.solar.event.PvGroupParamsEvent
import com.teltevan.solar.event.SaveParamsEvent
import com.teltevan.solar.event.ViewPageChangeEvent
import com.teltevan.solar.ui.dialog.AlertDialog
import com.teltevan.solar.ui.dialog.CommonDialog
import com.teltevan.solar.ui.dialog.FileExportDialog
import com.teltevan.solar.ui.dialog.PwdDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.SlUtil
import com.lx.permission.LogUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * initpvUtil, reached from onSubListener, calls requireView for every view it touches, so
 * onSubListener may only run once the layout from onSubLayout exists. The same holds for the
 * EventBus handlers and pause saving: each one reads or writes views through requireView, which
 * throws if the fragment has no view at that moment.
 */
class SlGroupParamsFrag : BaseFrag() {
    /**
     * bleUtil and slUtil come from instance() and are not created here. This fragment writes into
     * slUtil fields (brightness hex, durations, save mode, save ratio and the result callback) and
     * never clears them, so they stay on that object after the fragment is gone.
     */
    private val bleUtil = BleUtil.instance()
    private val slUtil = SlUtil.instance()
    /**
     * mBatTypeList feeds the first wheel of the battery picker and mBatList the second: position 0
     * holds the lithium names and position 1 the lead names. mBatListener reads the first wheel
     * index by comparing it with EBatteryType.k, and getBatIndexList takes its indices from
     * slUtil.mBatTypeArray, so all three orderings have to agree.
     */
    private val mBatTypeList = ArrayList<String>()
    private val mBatList: ArrayList<ArrayList<String>> = ArrayList()
    /**
     * Replaced with a new OptionPickerView on each click of a battery field. Unlike the other
     * picker fields, no listener in this class reads it back.
     */
    private var mBatPick: OptionPickerView? = null

    /**
     * One field per duration row. mTimeDurListener is shared by all five pickers and finds the row
     * to update by checking which of these fields is non-null and reports isShowing, so each row
     * has to store its own picker here.
     */
    private var mTimeDurPick1: OptionPickerView? = null
    private var mTimeDurPick2: OptionPickerView? = null
    private var mTimeDurPick3: OptionPickerView? = null
    private var mTimeDurPick4: OptionPickerView? = null
    private var mTimeDurPick5: OptionPickerView? = null

    /**
     * Same scheme as the duration pickers. mPercentListener is shared by the ten brightness
     * pickers and the save-ratio picker, and it picks its target field by testing these references
     * in order for isShowing.
     */
    private var mBrightPick1: OptionPickerView? = null
    private var mBrightPick2: OptionPickerView? = null
    private var mBrightPick3: OptionPickerView? = null
    private var mBrightPick4: OptionPickerView? = null
    private var mBrightPick5: OptionPickerView? = null
    private var mNobodyBrightPick1: OptionPickerView? = null
    private var mNobodyBrightPick2: OptionPickerView? = null
    private var mNobodyBrightPick3: OptionPickerView? = null
    private var mNobodyBrightPick4: OptionPickerView? = null
    private var mNobodyBrightPick5: OptionPickerView? = null

    /**
     * Assigned when the save-mode picker opens. mSaveModeListener reads the result index directly
     * and never checks this field.
     */
    private var mSaveModePick: OptionPickerView? = null

    /**
     * Checked last by mPercentListener. A save-ratio result is therefore handled only when no
     * brightness picker reports isShowing at the same time.
     */
    private var mSaveRatioPick: OptionPickerView? = null


    /**
     * Assigned once in initpvUtil, either from the block stored at pause or from
     * slUtil.mParamsArray, and then passed to setUiParams. Reading it before initpvUtil has run
     * throws Kotlin's UninitializedPropertyAccessException.
     */
    private lateinit var mParamsArr: SparseArray<String>
    /**
     * EventBus throws if an object that is already registered registers again, hence the
     * isRegistered guard. The matching unregister is in onSubDestroy.
     */
    override fun onSubViewCreated() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * initpvUtil runs first so the views have their listeners and restored values before any
     * device result can arrive. Assigning iSlParamsRxResult replaces whatever callback slUtil held
     * before. Only the listed outcomes show a message; the empty overrides ignore onSetPvParams,
     * onParamsSuccess and the maker results.
     */
    override fun onSubListener() {
        initpvUtil()
        slUtil.iSlParamsRxResult = (object : IRxResult {
            override fun onSuccess() {
                context.showMesssage(getString(R.string.m_set_success))
            }

            override fun onFailure() {
                context.showMesssage(getString(R.string.m_set_failure))
            }

            override fun onSetPvParams() {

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

            override fun onParamsSuccess() {

            }

            override fun onSetMakerSuccess() {

            }

            override fun onSetMakerFailure() {

            }
        })
    }

    /**
     * Stores the unframed block: no header, no trailer and six zero bytes in the password
     * position. initpvUtil reads it back under the same DEF_PARAMS key. The timestamp bytes record
     * when the fragment paused, not when the values were edited.
     */
    override fun onSubPause() {
        FileUtil.saveData(Constant.DEF_PARAMS, getParams(null))
    }

    override fun onSubDestroy() {
        EventBus.getDefault().unregister(this)
    }

    override fun onSubLayout(): Int {
        return R.layout.frag_sl_group_params
    }

    /**
     * Searches each type's BatteryBean list in slUtil.mBatTypeArray for an exact name match and
     * returns the type index and the position in that list. For example, a name that is the third
     * entry of the second list gives [1, 2]. It returns null when nothing matches, and the battery
     * click branch then shows no picker. Each list is cast to ArrayList<BatteryBean> without a
     * check.
     */
    private fun getBatIndexList(batName: String): ArrayList<Int>? {
        for (i in 0 until slUtil.mBatTypeArray.size) {
            val list = slUtil.mBatTypeArray[i] as ArrayList<BatteryBean>
            for (j in list.indices) {
                if (batName == list[j].name) return arrayListOf(i, j)
            }
        }
        return null
    }


    /**
     * Bounds for the current-level dialog. They are set each time that dialog opens.
     */
    private var mCurLevelMin: String? = null
    private var mCurLevelMax: String? = null

    /**
     * Builds the block by reading each TextView's current text and converting it with an slUtil
     * helper. setUiParams decodes the block by key, so a position added or moved here needs the
     * matching TX_* case there. With data null the result is the bare block, used for pause
     * saving, file saving, export and logging. With a password string the same block is framed for
     * uploadPvParams.
     */
    private fun getParams(data: String?): String {
        val batType = requireView().findViewById<TextView>(R.id.tvBatTypeName).text.toString()
        val batName = requireView().findViewById<TextView>(R.id.tvBatName).text.toString()

        val sb = StringBuilder()
        // 带密码时加帧头和帧尾
        if (data != null) sb.append("ac").append("b2").append("40")
        // The battery is written from its name alone. The type shown in tvBatTypeName is not
        // written as a separate value, and setUiParams rebuilds it from this hex with
        // hexToBatTypeName.
        sb.append(slUtil.batToHex(batName))
        sb.append(
            slUtil.timeDurToHex(
                requireView().findViewById<TextView>(R.id.tvTimeDurHour1).text.toString(),
                requireView().findViewById<TextView>(R.id.tvTimeDurMin1).text.toString()
            )
        )
        sb.append(
            slUtil.timeDurToHex(
                requireView().findViewById<TextView>(R.id.tvTimeDurHour2).text.toString(),
                requireView().findViewById<TextView>(R.id.tvTimeDurMin2).text.toString()
            )
        )
        sb.append(
            slUtil.timeDurToHex(
                requireView().findViewById<TextView>(R.id.tvTimeDurHour3).text.toString(),
                requireView().findViewById<TextView>(R.id.tvTimeDurMin3).text.toString()
            )
        )
        sb.append(
            slUtil.timeDurToHex(
                requireView().findViewById<TextView>(R.id.tvTimeDurHour4).text.toString(),
                requireView().findViewById<TextView>(R.id.tvTimeDurMin4).text.toString()
            )
        )
        sb.append(
            slUtil.timeDurToHex(
                requireView().findViewById<TextView>(R.id.tvTimeDurHour5).text.toString(),
                requireView().findViewById<TextView>(R.id.tvTimeDurMin5).text.toString()
            )
        )
        // The five brightness percentages follow the five durations in row order. percentToHex
        // takes the text as shown, which is the hexToStr form that setUiParams and
        // mPercentListener put into these views.
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvBright1).text.toString()))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvBright2).text.toString()))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvBright3).text.toString()))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvBright4).text.toString()))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvBright5).text.toString()))
        // The second argument matches the decimals used elsewhere: 1 here pairs with
        // EDigitPlace.ONE in setUiParams and the one-decimal current dialog, while the voltage
        // fields use 2 with EDigitPlace.TWO and two-decimal dialogs.
        sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvCurLevel).text.toString(), 1, 4))

        // Lithium and lead batteries share this position. The lithium view is read only when
        // tvBatTypeName is exactly the lithium label; any other text, including an empty one,
        // selects the lead view. setUiParams writes this slot into both views, so they agree after
        // an import.
        if (batType == EBatteryType.LITHIUM_BAT.v) {
            sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLiLvd).text.toString(), 2, 4))
        } else {
            sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLvd).text.toString(), 2, 4))
        }

        // Same shared-slot rule for the low-voltage recovery value: tvLiLvr for lithium and tvLvr
        // for any other type text.
        if (batType == EBatteryType.LITHIUM_BAT.v) {
            sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLiLvr).text.toString(), 2, 4))
        } else {
            sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLvr).text.toString(), 2, 4))
        }

        // A constant 00 byte follows the light-control voltage. No view is read for this position.
        sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLightControlVol).text.toString(), 2, 4))
        sb.append("00")

        // Save mode, start voltage, end voltage and ratio are written even when llSaveOption is
        // hidden for mSaveModes[3], so the hidden fields still carry whatever text they last held.
        sb.append(slUtil.saveModeToHex(requireView().findViewById<TextView>(R.id.tvSaveMode).text.toString()))
        sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvSaveStartVol).text.toString(), 2, 4))
        sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvSaveEndVol).text.toString(), 2, 4))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvSaveRatio).text.toString()))
        // Over-protect voltage for lithium and equalization-charge voltage for lead share this
        // position. For a GEL battery, setUiParams hides the equalization row and fixes its text
        // to 14.80, and that 14.80 is what gets written here.
        if (batType == EBatteryType.LITHIUM_BAT.v) {
            sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString(), 2, 4))
        } else {
            sb.append(
                slUtil.dightToHex(
                    requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString(),
                    2,
                    4
                )
            )
        }

        // Over-recovery voltage for lithium and boost-charge voltage for lead share this position,
        // matching TX_OVER_RECOVERY_VOL in setUiParams, which fills both views.
        if (batType == EBatteryType.LITHIUM_BAT.v) {
            sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text.toString(), 2, 4))
        } else {
            sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString(), 2, 4))
        }
        sb.append(slUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvFloatVol).text.toString(), 2, 4))
        // Capacity is converted with width 4 and the light-control delay with width 2. Both come
        // from strToHex on the plain text, with no decimal scaling.
        sb.append(slUtil.strToHex(requireView().findViewById<TextView>(R.id.tvBatCapacity).text.toString(), 4))
        sb.append(slUtil.strToHex(requireView().findViewById<TextView>(R.id.tvLightControlDelay).text.toString(), 2))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvNobodyBright1).text.toString()))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvNobodyBright2).text.toString()))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvNobodyBright3).text.toString()))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvNobodyBright4).text.toString()))
        sb.append(slUtil.percentToHex(requireView().findViewById<TextView>(R.id.tvNobodyBright5).text.toString()))
        // 0..12 is inclusive, so thirteen 00 bytes follow the five idle brightness values.
        for (i in 0..12) {
            sb.append("00")
        }
        // The timestamp is read when the block is built. The year contributes characters 2 and 3
        // of its four-digit string, which are its last two digits. One is added to the month
        // because Calendar.MONTH starts at 0. Day, 24-hour hour and minute follow. Two builds in
        // different minutes therefore differ even when no value changed.
        val c = Calendar.getInstance()
        sb.append(slUtil.strToHex(c[Calendar.YEAR].toString().substring(2, 4), 2))
        sb.append(slUtil.intToHex(c[Calendar.MONTH] + 1))
        sb.append(slUtil.intToHex(c[Calendar.DATE]))
        sb.append(slUtil.intToHex(c[Calendar.HOUR_OF_DAY]))
        sb.append(slUtil.intToHex(c[Calendar.MINUTE]))
        // Each of the six password characters is converted on its own with strToHex(char, 2). If
        // data is non-null but not exactly six characters long, the header and trailer are still
        // added around six zero bytes. mOnResultListner checks the trimmed length, while this
        // check uses the untrimmed length.
        if (data != null && data.length == 6) {
            for (i in 0 until data.length) {
                sb.append(slUtil.strToHex(data[i].toString(), 2))
            }
        } else {
            for (i in 0..5) {  //密码
                sb.append("00")
            }
        }
        // The trailer appears only together with the three header bytes, so a null data call gives
        // a string with neither.
        if (data != null) sb.append("ca")
        return sb.toString()
    }

    /**
     * Stores the entered password under PWD_DEV_PARAMS so the next PwdDialog opens prefilled, then
     * builds the framed block. The log line builds a separate, unframed block. prepareGroupConnect
     * receives the frame with ERxType.GROUP_PARAMS and the last connection's isSuccessFilter.
     * deviceIndex is then reset to 0 before groupDeviceConnect, so the run starts from index 0
     * wherever an earlier run stopped.
     */
    private fun uploadPvParams(data: String) {
        FileUtil.saveData(Constant.PWD_DEV_PARAMS, data)
        val str = getParams(data)
        LogUtil.e(getParams(null) + " =设置参数=")
        bleUtil.prepareGroupConnect(ERxType.GROUP_PARAMS, str, bleUtil.lastConnect.isSuccessFilter)
        bleUtil.lastConnect.deviceIndex = 0
        slUtil.groupDeviceConnect(bleUtil.lastConnect.deviceIndex)
    }

    // 校验各电压之间的差值，不满足时弹出提示并返回 false
    private fun handleRelation(): Boolean {
        // The branch is chosen by battery name: the first three entries of mLiBatteryList, entries
        // 3 and 4, and everything else, which includes lead names and unmatched text. Each branch
        // is an else-if chain, so only the first failing pair raises an AlertDialog. Every alert
        // is anchored with tvOverProtectVol's id whichever pair failed. mOnResultListner ignores
        // the result; onSaveParamsEvent stops on false.
        val batName = requireView().findViewById<TextView>(R.id.tvBatName).text.toString()
        // Nine pairs are checked in this group, each against a minimum for getDifference:
        // over-protect/over-recovery 0.1, over-recovery/tvLiLvr 0, tvLiLvr/tvLiLvd 0.2,
        // equalization/boost 0.1, boost/tvLvr 0, tvLvr/tvLvd 0.2, over-protect/save-start 0,
        // save-start/save-end 0.05 and save-end/tvLiLvd 0.1. For example, 3.60 and 3.40 are 0.20
        // apart, which meets the first minimum.
        if (batName == slUtil.mLiBatteryList[0].name || batName == slUtil.mLiBatteryList[1].name || batName == slUtil.mLiBatteryList[2].name) {
            if (slUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text.toString()
                ) < 0.1
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "过充保护电压减过充恢复电压" + getString(R.string.m_difference_value_must_great_equal) + "0.1",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLiLvr).text.toString()) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "过充恢复电压减低压解除电压" + getString(R.string.m_difference_value_must_great) + "0",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvLiLvr).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text.toString()) < 0.2
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "低压解除电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString()) < 0.1
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "均衡充电压减强充电压" + getString(R.string.m_difference_value_must_great_equal) + "0.1",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLvr).text.toString()) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "强充电压减低压解除电压" + getString(R.string.m_difference_value_must_great) + "0",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvLvr).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLvd).text.toString()) < 0.2
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "低压解除电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text.toString()) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "过充保护电压减降额开始电压" + getString(R.string.m_difference_value_must_great) + "0",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvSaveStartVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text.toString()) < 0.05
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "降额开始电压减降额结束电压" + getString(R.string.m_difference_value_must_great_equal) + "0.05",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvSaveEndVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text.toString()) < 0.1
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "降额结束电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.1",
                    null
                )
            } else {
                // Reached only when all nine pairs of this group meet their minimums. No dialog is
                // shown on this path.
                return true
            }
        } else if (requireView().findViewById<TextView>(R.id.tvBatName).text.toString() == slUtil.mLiBatteryList[3].name || requireView().findViewById<TextView>(
                R.id.tvBatName
            ).text.toString() == slUtil.mLiBatteryList[4].name
        ) {
            // Entries 3 and 4 of mLiBatteryList check the same nine pairs with larger gaps: 0.2,
            // 0, 0.4, 0.2, 0, 0.4, 0, 0.1 and 0.2 in the same order. For example, tvLiLvr 12.00
            // and tvLiLvd 11.20 are 0.80 apart, which passes the 0.4 minimum.
            if (slUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text.toString()
                ) < 0.2
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "过充保护电压减过充恢复电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLiLvr).text.toString()) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "过充恢复电压减低压解除电压" + getString(R.string.m_difference_value_must_great_equal) + "0",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvLiLvr).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text.toString()) < 0.4
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "低压解除电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.4",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString()) < 0.2
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "均衡充电压减强充电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLvr).text.toString()) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "强充电压减低压解除电压" + getString(R.string.m_difference_value_must_great_equal) + "0",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvLvr).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLvd).text.toString()) < 0.4
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "低压解除电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.4",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text.toString()) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "过充保护电压减降额开始电压" + getString(R.string.m_difference_value_must_great_equal) + "0",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvSaveStartVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text.toString()) < 0.1
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "降额开始电压减降额结束电压" + getString(R.string.m_difference_value_must_great_equal) + "0.1",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvSaveEndVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text.toString()) < 0.2
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "降额结束电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                    null
                )
            } else {
                // Reached only when all nine pairs of the second group pass.
                return true
            }
        } else {
            // Every other name goes through seven checks on the lead views: equalization/boost
            // 0.2, boost/float 0.4, float/tvLvr 0, tvLvr/tvLvd 0.6, boost/save-start 0,
            // save-start/save-end 0.1 and save-end/tvLvd 0.4. The lead defaults from mBatListener,
            // 14.80/14.50/13.70/11.80/11.00, clear the first four. For example, 11.80 minus 11.00
            // is 0.80, which meets the 0.6 minimum.
            if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString()) < 0.2
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "均衡充电压减强充电压" + getString(R.string.m_difference_value_must_great_equal) + "0.2",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvFloatVol).text.toString()) < 0.4
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "强充电压减浮充电压" + getString(R.string.m_difference_value_must_great_equal) + "0.4",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvFloatVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLvr).text.toString()) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "浮充电压减低压解除电压" + getString(R.string.m_difference_value_must_great_equal) + "0",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvLvr).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLvd).text.toString()) < 0.6
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "低压解除电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.6",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text.toString()) < 0
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "过充保护电压减降额开始电压" + getString(R.string.m_difference_value_must_great_equal) + "0",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvSaveStartVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text.toString()) < 0.1
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "降额开始电压减降额结束电压" + getString(R.string.m_difference_value_must_great_equal) + "0.1",
                    null
                )
            } else if (slUtil.getDifference(requireView().findViewById<TextView>(R.id.tvSaveEndVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLvd).text.toString()) < 0.4
            ) {
                AlertDialog.show(
                    context,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "降额结束电压减低压保护电压" + getString(R.string.m_difference_value_must_great_equal) + "0.4",
                    null
                )
            } else {
                return true
            }
        }
        // Reached after any alert in any of the three chains, so false always means a dialog is
        // already on screen.
        return false
    }

    /**
     * Builds the text used to find the current duration in the picker lists: the hour text, the
     * f_hour string, the minute text and the f_min string joined together. If either view is null
     * or has empty text, the result is 0 hours and 0 minutes, so an empty row looks for the zero
     * entry.
     */
    private fun getDurTime(tvHour: TextView?, tvMin: TextView?): String {
        var result = ""
        result = if (tvHour != null && !tvHour.text.toString().equals("", ignoreCase = true)
            && tvMin != null && !tvMin.text.toString().equals("", ignoreCase = true)
        ) {
            tvHour.text.toString() + getString(R.string.f_hour) + tvMin.text.toString() + getString(R.string.f_min)
        } else {
            "0" + getString(R.string.f_hour) + "0" + getString(R.string.f_min)
        }
        return result
    }

    /**
     * Returns the text before the first f_hour occurrence when the entry ends with f_hour, and "0"
     * otherwise. An entry made of 5 followed by the f_hour text gives "5", which becomes the hour
     * view's text.
     */
    private fun getDurHour(hour: String): String {
        return if (!hour.endsWith(getString(R.string.f_hour))) "0" else hour.substring(
            0,
            hour.indexOf(getString(R.string.f_hour))
        )
    }

    /**
     * The minute counterpart of getDurHour: it strips the f_min suffix, and any entry without that
     * suffix becomes "0".
     */
    private fun getDurMin(min: String): String {
        return if (!min.endsWith(getString(R.string.f_min))) "0" else min.substring(
            0,
            min.indexOf(getString(R.string.f_min))
        )
    }

    /**
     * Returns the position of an exact text match in slUtil.mPercents. With no match, empty text
     * included, it returns the last index, so the picker opens at the final entry instead of
     * failing.
     */
    private fun getPercentIndex(bright: String): Int {
        var index = slUtil.mPercents.size - 1
        for (i in 0 until slUtil.mPercents.size) {
            if (slUtil.mPercents[i] == bright) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * The second wheel is the minute list of the hour chosen on the first wheel, so (i, j) must
     * index mHours12 and mMins12[i] together. Rows 1 to 4 use this picker.
     */
    private fun show12HourPickerView(i: Int, j: Int): OptionPickerView {
        val pickerView = OptionPickerView(context)
        pickerView.setOptions(slUtil.mHours12, slUtil.mMins12)
        pickerView.setCurrentOptions(i, j)
        pickerView.setOnWheelListener(mTimeDurListener)
        pickerView.showAtBottom()
        return pickerView
    }

    /**
     * The same as show12HourPickerView but built from mHours6 and mMins6. Only row 5 opens it.
     */
    private fun show6HourPickerView(i: Int, j: Int): OptionPickerView {
        val pickerView = OptionPickerView(context)
        pickerView.setOptions(slUtil.mHours6, slUtil.mMins6)
        pickerView.setCurrentOptions(i, j)
        pickerView.setOnWheelListener(mTimeDurListener)
        pickerView.showAtBottom()
        return pickerView
    }

    /**
     * Opens a single-wheel picker at index and returns it. Callers store the result in their own
     * field, because the shared listeners tell the pickers apart by which stored reference reports
     * isShowing.
     */
    private fun showPickerView(
        list: ArrayList<String>, index: Int,
        listener: WheelPicker.OnWheelListener<IntArray>
    ): OptionPickerView {
        val pickerView = OptionPickerView(context)
        pickerView.setOptions(list)
        pickerView.setCurrentOptions(index)
        pickerView.setOnWheelListener(listener)
        pickerView.showAtBottom()
        return pickerView
    }

    /**
     * Each call appends to mBatTypeList and mBatList, and nothing in this class clears them. The
     * four lithium voltage fields get listeners here, and batViewHandle later rebinds or removes
     * them according to the battery. The restore at the end runs setUiParams, which may in turn
     * call batClickHandle.
     */
    private fun initpvUtil() {
        mBatTypeList.add(EBatteryType.LITHIUM_BAT.v)
        mBatTypeList.add(EBatteryType.LEAD_BAT.v)
        val liList = slUtil.getLiBatList()
        val leadList = slUtil.getLeadBatList()
        mBatList.add(liList)
        mBatList.add(leadList)


        requireView().findViewById<TextView>(R.id.tvBatTypeName).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBatName).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBatSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLiLvr).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLiLvd).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLiOverProjectVolSel).setOnClickListener(
            onClickLisenter
        )
        requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVolSel).setOnClickListener(
            onClickLisenter
        )
        requireView().findViewById<TextView>(R.id.tvLiLvrSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLiLvdSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).setOnClickListener(
            onClickLisenter
        )
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLvr).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLvd).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvFloatVol).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVolSel).setOnClickListener(
            onClickLisenter
        )
        requireView().findViewById<TextView>(R.id.tvBoostChargeVolSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLvrSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLvdSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvFloatVolSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvCurLevel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvCurLevelSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLightControlDelaySel).setOnClickListener(
            onClickLisenter
        )
        requireView().findViewById<TextView>(R.id.tvLightControlVol).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLightControlVolSel).setOnClickListener(
            onClickLisenter
        )
        requireView().findViewById<TextView>(R.id.tvLightDelay).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvLightDelaySel).setOnClickListener(onClickLisenter)
        requireView().findViewById<LinearLayout>(R.id.llDur1).setOnClickListener(onClickLisenter)
        requireView().findViewById<LinearLayout>(R.id.llDur1).setOnClickListener(onClickLisenter)
        requireView().findViewById<LinearLayout>(R.id.llDur2).setOnClickListener(onClickLisenter)
        requireView().findViewById<LinearLayout>(R.id.llDur3).setOnClickListener(onClickLisenter)
        requireView().findViewById<LinearLayout>(R.id.llDur4).setOnClickListener(onClickLisenter)
        requireView().findViewById<LinearLayout>(R.id.llDur5).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvTimeDur1Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvTimeDur2Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvTimeDur3Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvTimeDur4Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvTimeDur5Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright1).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright2).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright3).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright4).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright5).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright1Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright2Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright3Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright4Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvBright5Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright1).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright2).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright3).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright4).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright5).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright1Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright2Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright3Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright4Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvNobodyBright5Sel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvSaveMode).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvSaveModeSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvSaveStartVol).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvSaveStartVolSel).setOnClickListener(
            onClickLisenter
        )
        requireView().findViewById<TextView>(R.id.tvSaveEndVol).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvSaveEndVolSel).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvSaveRatio).setOnClickListener(onClickLisenter)
        requireView().findViewById<TextView>(R.id.tvSaveRatioSel).setOnClickListener(onClickLisenter)
        // Restores the block stored in onSubPause. With nothing stored, the defaults in
        // slUtil.mParamsArray are shown.
        val paramsStr = FileUtil.readData(Constant.DEF_PARAMS, "")
        if (paramsStr.length > 0) {
            mParamsArr = slUtil.setParams(paramsStr)
        } else {
            mParamsArr = slUtil.mParamsArray
        }
        setUiParams(mParamsArr)
    }



    /**
     * The dialog is given btnSetParams' id so that its result lands in the btnSetParams branch of
     * mOnResultListner. It opens with the password last stored by uploadPvParams, or an empty
     * string the first time.
     */
    private fun setPvParams() {
        PwdDialog.show(
            context,
            requireView().findViewById<Button>(R.id.btnSetParams).id,
            FileUtil.readData(Constant.PWD_DEV_PARAMS, ""),
            mOnResultListner
        )
    }

    /**
     * Iterates the array with keyAt and valueAt. SparseArray keeps its keys in ascending order, so
     * cases run in order of their TX_* values, and keys with no case are ignored. Several keys
     * fill two views, one for each battery kind, because getParams reads only the view that
     * matches the shown type.
     */
    private fun setUiParams(mParamsArr: SparseArray<String>) {
        for (i in 0 until mParamsArr.size()) {
            val index = mParamsArr.keyAt(i)
            val hex = mParamsArr.valueAt(i)
            when (index) {
                // The type and name come only from the hex. A type that is neither lithium nor
                // lead leaves the section visibility as it was. batClickHandle repeats the section
                // toggle and also decides whether the four lithium voltage fields stay editable.
                Constant.TX_BAT -> {
                    val batType = slUtil.hexToBatTypeName(hex)
                    if (batType == EBatteryType.LITHIUM_BAT.v) {
                        requireView().findViewById<LinearLayout>(R.id.llLiBat).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llLeadBat).visibility =
                            View.GONE
                    } else if (batType == EBatteryType.LEAD_BAT.v) {
                        requireView().findViewById<LinearLayout>(R.id.llLiBat).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llLeadBat).visibility =
                            View.VISIBLE
                    }
                    requireView().findViewById<TextView>(R.id.tvBatTypeName).text = batType
                    requireView().findViewById<TextView>(R.id.tvBatName).text =
                        slUtil.hexToBatName(hex)
                    batClickHandle(hex)
                }

                Constant.TX_TIME_DUR1 -> {
                    requireView().findViewById<TextView>(R.id.tvTimeDurHour1).text =
                        slUtil.hexToDurHour(hex)
                    requireView().findViewById<TextView>(R.id.tvTimeDurMin1).text =
                        slUtil.hexToDurMin(hex)
                }

                Constant.TX_TIME_DUR2 -> {
                    requireView().findViewById<TextView>(R.id.tvTimeDurHour2).text =
                        slUtil.hexToDurHour(hex)
                    requireView().findViewById<TextView>(R.id.tvTimeDurMin2).text =
                        slUtil.hexToDurMin(hex)
                }

                Constant.TX_TIME_DUR3 -> {
                    requireView().findViewById<TextView>(R.id.tvTimeDurHour3).text =
                        slUtil.hexToDurHour(hex)
                    requireView().findViewById<TextView>(R.id.tvTimeDurMin3).text =
                        slUtil.hexToDurMin(hex)
                }

                Constant.TX_TIME_DUR4 -> {
                    requireView().findViewById<TextView>(R.id.tvTimeDurHour4).text =
                        slUtil.hexToDurHour(hex)
                    requireView().findViewById<TextView>(R.id.tvTimeDurMin4).text =
                        slUtil.hexToDurMin(hex)
                }

                Constant.TX_TIME_DUR5 -> {
                    requireView().findViewById<TextView>(R.id.tvTimeDurHour5).text =
                        slUtil.hexToDurHour(hex)
                    requireView().findViewById<TextView>(R.id.tvTimeDurMin5).text =
                        slUtil.hexToDurMin(hex)
                }

                Constant.TX_BRIGHT1 -> requireView().findViewById<TextView>(R.id.tvBright1).text =
                    slUtil.hexToStr(hex)

                Constant.TX_BRIGHT2 -> requireView().findViewById<TextView>(R.id.tvBright2).text =
                    slUtil.hexToStr(hex)

                Constant.TX_BRIGHT3 -> requireView().findViewById<TextView>(R.id.tvBright3).text =
                    slUtil.hexToStr(hex)

                Constant.TX_BRIGHT4 -> requireView().findViewById<TextView>(R.id.tvBright4).text =
                    slUtil.hexToStr(hex)

                Constant.TX_BRIGHT5 -> requireView().findViewById<TextView>(R.id.tvBright5).text =
                    slUtil.hexToStr(hex)

                Constant.TX_CUR_LEVEL -> requireView().findViewById<TextView>(R.id.tvCurLevel).text =
                    slUtil.hexToDigit(hex, EDigitPlace.ONE)

                // LVD and LVR each fill both the lithium and the lead view, so whichever section
                // is visible shows the imported value.
                Constant.TX_LVD -> {
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text =
                        slUtil.hexToDigit(hex, EDigitPlace.TWO)
                    requireView().findViewById<TextView>(R.id.tvLvd).text =
                        slUtil.hexToDigit(hex, EDigitPlace.TWO)
                }

                Constant.TX_LVR -> {
                    requireView().findViewById<TextView>(R.id.tvLiLvr).text =
                        slUtil.hexToDigit(hex, EDigitPlace.TWO)
                    requireView().findViewById<TextView>(R.id.tvLvr).text =
                        slUtil.hexToDigit(hex, EDigitPlace.TWO)
                }

                Constant.TX_LIGHT_VOL -> requireView().findViewById<TextView>(R.id.tvLightControlVol).text =
                    slUtil.hexToDigit(hex, EDigitPlace.TWO)

                Constant.TX_LIGHT_DELAY -> requireView().findViewById<TextView>(R.id.tvLightDelay).text =
                    slUtil.hexToStr(hex)

                // The save mode equal to mSaveModes[3] hides llSaveOption; every other mode shows
                // it. mSaveModeListener applies the same rule when the user picks a mode.
                Constant.TX_SAVE_MODE -> {
                    requireView().findViewById<TextView>(R.id.tvSaveMode).text =
                        slUtil.hexToSaveMode(hex)
                    if (requireView().findViewById<TextView>(R.id.tvSaveMode).text.toString() == slUtil.mSaveModes[3]) {
                        requireView().findViewById<LinearLayout>(R.id.llSaveOption).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llSaveOption).visibility =
                            View.VISIBLE
                    }
                }

                Constant.TX_SAVE_START_VOL -> requireView().findViewById<TextView>(R.id.tvSaveStartVol).text =
                    slUtil.hexToDigit(hex, EDigitPlace.TWO)

                Constant.TX_SAVE_END_VOL -> requireView().findViewById<TextView>(R.id.tvSaveEndVol).text =
                    slUtil.hexToDigit(hex, EDigitPlace.TWO)

                Constant.TX_SAVE_RATIO -> requireView().findViewById<TextView>(R.id.tvSaveRatio).text =
                    slUtil.hexToStr(hex)

                Constant.TX_OVER_PROJECT_VOL -> {
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text =
                        slUtil.hexToDigit(hex, EDigitPlace.TWO)

                    // This reads the battery name already on screen. It sees the battery from the
                    // same array only if TX_BAT's key is smaller than this key, because the keys
                    // are visited in ascending order. For GEL the equalization row is hidden and
                    // its text is fixed to 14.80 instead of the decoded value.
                    if (requireView().findViewById<TextView>(R.id.tvBatName).text.toString() == ELeadBattery.GEL.value) {
                        requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text =
                            "14.80"
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text =
                            slUtil.hexToDigit(hex, EDigitPlace.TWO)
                    }
                }

                // Over-recovery for lithium and boost charge for lead come from the same slot,
                // mirroring the pair that getParams chooses between.
                Constant.TX_OVER_RECOVERY_VOL -> {
                    requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text =
                        slUtil.hexToDigit(hex, EDigitPlace.TWO)
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text =
                        slUtil.hexToDigit(hex, EDigitPlace.TWO)
                }

                Constant.TX_FLOAT_VOL -> requireView().findViewById<TextView>(R.id.tvFloatVol).text =
                    slUtil.hexToDigit(hex, EDigitPlace.TWO)

                Constant.TX_BAT_CAPACITY -> requireView().findViewById<TextView>(R.id.tvBatCapacity).text =
                    slUtil.hexToStr(hex)

                Constant.TX_INDUCTION_DELAY -> requireView().findViewById<TextView>(R.id.tvLightControlDelay).text =
                    slUtil.hexToStr(hex)

                Constant.TX_NOBODY_BRIGHT1 -> requireView().findViewById<TextView>(R.id.tvNobodyBright1).text =
                    slUtil.hexToStr(hex)

                Constant.TX_NOBODY_BRIGHT2 -> requireView().findViewById<TextView>(R.id.tvNobodyBright2).text =
                    slUtil.hexToStr(hex)

                Constant.TX_NOBODY_BRIGHT3 -> requireView().findViewById<TextView>(R.id.tvNobodyBright3).text =
                    slUtil.hexToStr(hex)

                Constant.TX_NOBODY_BRIGHT4 -> requireView().findViewById<TextView>(R.id.tvNobodyBright4).text =
                    slUtil.hexToStr(hex)

                Constant.TX_NOBODY_BRIGHT5 -> requireView().findViewById<TextView>(R.id.tvNobodyBright5).text =
                    slUtil.hexToStr(hex)
            }
        }
    }

    /**
     * true binds onClickLisenter to the four lithium voltage fields and their Sel arrows and shows
     * the arrows. false removes those listeners and makes the arrows INVISIBLE, so they keep their
     * space in the layout. The values shown in the fields are not changed either way.
     */
    private fun batViewHandle(able: Boolean) {
        if (able) {
            requireView().findViewById<TextView>(R.id.tvOverProtectVol).setOnClickListener(
                onClickLisenter
            )
            requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).setOnClickListener(
                onClickLisenter
            )
            requireView().findViewById<TextView>(R.id.tvLiLvr).setOnClickListener(onClickLisenter)
            requireView().findViewById<TextView>(R.id.tvLiLvd).setOnClickListener(onClickLisenter)
            requireView().findViewById<TextView>(R.id.tvLiOverProjectVolSel).setOnClickListener(
                onClickLisenter
            )
            requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVolSel).setOnClickListener(
                onClickLisenter
            )
            requireView().findViewById<TextView>(R.id.tvLiLvrSel).setOnClickListener(onClickLisenter)
            requireView().findViewById<TextView>(R.id.tvLiLvdSel).setOnClickListener(onClickLisenter)

            requireView().findViewById<TextView>(R.id.tvLiOverProjectVolSel).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVolSel).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLiLvrSel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLiLvdSel).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvOverProtectVol).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.tvLiLvr).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.tvLiLvd).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.tvLiOverProjectVolSel)
                .setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVolSel)
                .setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.tvLiLvrSel).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.tvLiLvdSel).setOnClickListener(null)

            requireView().findViewById<TextView>(R.id.tvLiOverProjectVolSel).visibility =
                View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVolSel).visibility =
                View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tvLiLvrSel).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tvLiLvdSel).visibility = View.INVISIBLE
        }
    }


    /**
     * The lithium voltage fields stay editable when the hex names the CUSTOM battery or decodes to
     * the lead type. Every other lithium battery keeps the values loaded for it. A lead hex
     * therefore passes true even though the lithium section is hidden for it. The section toggle
     * below is the same one setUiParams applies for TX_BAT.
     */
    fun batClickHandle(hex: String) {
        if (ELiBattery.CUSTOM.v == slUtil.hexToBatName(hex) || EBatteryType.LEAD_BAT.v == slUtil.hexToBatTypeName(
                hex
            )
        ) {
            batViewHandle(true)
        } else {
            batViewHandle(false)
        }

        val batType = slUtil.hexToBatTypeName(hex)
        if (batType == EBatteryType.LITHIUM_BAT.v) {
            requireView().findViewById<LinearLayout>(R.id.llLiBat).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llLeadBat).visibility = View.GONE
        } else if (batType == EBatteryType.LEAD_BAT.v) {
            requireView().findViewById<LinearLayout>(R.id.llLiBat).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llLeadBat).visibility = View.VISIBLE
        }
    }


    /**
     * Every CommonDialog and the PwdDialog report here, and sourceId is the id given to show. The
     * field dialogs always pass the value TextView's id, such as R.id.tvLvd. dataStr is written to
     * the view unchanged. The voltage fields then rerun handleRelation, which only alerts; the
     * value stays even when a check fails.
     */
    private val mOnResultListner = object : BaseDialogFrag.OnResultListner {
        override fun onResult(sourceId: Int, dataStr: String?) {
            when (sourceId) {
                R.id.btnSetParams -> {
                    // The trimmed password must be exactly six characters, and it is passed to
                    // uploadPvParams untrimmed. Any other length sends nothing and shows no
                    // message.
                    if (dataStr != null && dataStr.trim { it <= ' ' }.length == 6) uploadPvParams(dataStr)
                }

                R.id.tvBoostChargeVol, R.id.tvBoostChargeVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = dataStr
                    handleRelation()
                }

                R.id.tvCurLevel, R.id.tvCurLevelSel ->
                    requireView().findViewById<TextView>(R.id.tvCurLevel).text = dataStr

                R.id.tvEqualizationChargeVol, R.id.tvEqualizationChargeVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = dataStr
                    handleRelation()
                }

                R.id.tvFloatVol, R.id.tvFloatVolSel ->
                    requireView().findViewById<TextView>(R.id.tvFloatVol).text = dataStr

                R.id.tvLiLvd, R.id.tvLiLvdSel -> {
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text = dataStr
                    handleRelation()
                }

                R.id.tvLiLvr, R.id.tvLiLvrSel -> {
                    requireView().findViewById<TextView>(R.id.tvLiLvr).text = dataStr
                    handleRelation()
                }

                R.id.tvLiOverProjectVolSel, R.id.tvOverProtectVol -> {
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = dataStr
                    handleRelation()
                }

                R.id.tvLiOverRecoveryVol, R.id.tvLiOverRecoveryVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text = dataStr
                    handleRelation()
                }

                R.id.tvLightControlDelay, R.id.tvLightControlDelaySel ->
                    requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = dataStr

                R.id.tvLightControlVol, R.id.tvLightControlVolSel ->
                    requireView().findViewById<TextView>(R.id.tvLightControlVol).text = dataStr

                R.id.tvLightDelay, R.id.tvLightDelaySel ->
                    requireView().findViewById<TextView>(R.id.tvLightDelay).text = dataStr

                R.id.tvLvd, R.id.tvLvdSel -> {
                    requireView().findViewById<TextView>(R.id.tvLvd).text = dataStr
                    handleRelation()
                }

                R.id.tvLvr, R.id.tvLvrSel -> {
                    requireView().findViewById<TextView>(R.id.tvLvr).text = dataStr
                    handleRelation()
                }

                R.id.tvSaveEndVol, R.id.tvSaveEndVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = dataStr
                    handleRelation()
                }

                R.id.tvSaveStartVol, R.id.tvSaveStartVolSel -> {
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = dataStr
                    handleRelation()
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. A value view and its Sel arrow share one branch. Each
     * branch opens either a wheel picker, whose result reaches one of the wheel listeners below,
     * or a CommonDialog, whose result reaches mOnResultListner.
     */
    private val onClickLisenter = View.OnClickListener { v ->
        when (v?.id) {
            // The picker starts at the type and name positions of the battery now shown. If
            // getBatIndexList finds no match for that name, the click does nothing.
            R.id.tvBatName, R.id.tvBatSel, R.id.tvBatTypeName -> {
                val batName = requireView().findViewById<TextView>(R.id.tvBatName).text.toString()

                val list = getBatIndexList(batName)
                if (list != null) {
                    val optionIndex = list[0]
                    val option1Index = list[1]

                    mBatPick = OptionPickerView(context)
                    mBatPick?.let { pickerView ->
                        pickerView.setOptions(mBatTypeList, mBatList)
                        pickerView.setCurrentOptions(optionIndex, option1Index)
                        pickerView.setOnWheelListener(mBatListener)
                        pickerView.showAtBottom()
                    }
                }
            }

            // The picker reference goes into mNobodyBrightPick1, which is how mPercentListener
            // knows to write the result back into tvNobodyBright1. The other idle-brightness rows
            // follow the same pattern with their own fields.
            R.id.tvNobodyBright1, R.id.tvNobodyBright1Sel -> {
                val tempStr =
                    context.let {
                        requireView().findViewById<TextView>(R.id.tvNobodyBright1).text.toString()
                    }
                mNobodyBrightPick1 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tempStr),
                    mPercentListener
                )
            }

            R.id.tvNobodyBright2, R.id.tvNobodyBright2Sel -> {
                val tempStr =
                    context.let {
                        requireView().findViewById<TextView>(R.id.tvNobodyBright2).text.toString()
                    }
                mNobodyBrightPick2 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tempStr),
                    mPercentListener
                )
            }

            R.id.tvNobodyBright3, R.id.tvNobodyBright3Sel -> {
                val tempStr =
                    context.let {
                        requireView().findViewById<TextView>(R.id.tvNobodyBright3).text.toString()
                    }
                mNobodyBrightPick3 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tempStr),
                    mPercentListener
                )
            }

            R.id.tvNobodyBright4, R.id.tvNobodyBright4Sel -> {
                val tempStr =
                    context.let {
                        requireView().findViewById<TextView>(R.id.tvNobodyBright4).text.toString()
                    }
                mNobodyBrightPick4 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tempStr),
                    mPercentListener
                )
            }

            R.id.tvNobodyBright5, R.id.tvNobodyBright5Sel -> {
                val tempStr =
                    context.let {
                        requireView().findViewById<TextView>(R.id.tvNobodyBright5).text.toString()
                    }
                mNobodyBrightPick5 = showPickerView(
                    slUtil.mPercents,
                    getPercentIndex(tempStr),
                    mPercentListener
                )
            }

            // Opens at the position of the shown mode in slUtil.mSaveModes, or at 0 when the text
            // matches no entry.
            R.id.tvSaveMode, R.id.tvSaveModeSel -> {
                var index = 0
                var i = 0
                while (i < slUtil.mSaveModes.size) {
                    if ((slUtil.mSaveModes[i] == requireView().findViewById<TextView>(R.id.tvSaveMode).text.toString())) {
                        index = i
                        break
                    }
                    i++
                }
                mSaveModePick =
                    showPickerView(slUtil.mSaveModes, index, mSaveModeListener)
            }

            // Scans i from 1 up to mSaveRatios.size inclusive, compares mPercents[i] with the
            // shown ratio and opens at i - 1. For example, text equal to mPercents[4] opens at
            // index 3. This requires mPercents to have at least mSaveRatios.size + 1 entries; with
            // no match the picker opens at the last ratio.
            R.id.tvSaveRatio, R.id.tvSaveRatioSel -> {
                var index = slUtil.mSaveRatios.size - 1
                run {
                    var i = 1
                    while (i <= slUtil.mSaveRatios.size) {
                        if (slUtil.mPercents[i] == requireView().findViewById<TextView>(R.id.tvSaveRatio).text.toString()) {
                            index = i - 1
                            break
                        }
                        i++
                    }
                }
                mSaveRatioPick = showPickerView(slUtil.mSaveRatios, index, mPercentListener)
            }

            // Looks for the hour/minute pair whose joined strings equal getDurTime of row 1. break
            // leaves only the minute loop, so the hour loop still runs to its end. If no pair
            // matches, row 1 opens at hour index 5, while rows 2 to 5 open at 0.
            R.id.tvTimeDur1Sel, R.id.llDur1 -> {
                var hourIndex = 5
                var minIndex = 0
                var i = 0
                while (i < slUtil.mMins12.size) {
                    var j = 0
                    while (j < slUtil.mMins12[i].size) {
                        val time = slUtil.mHours12[i] + slUtil.mMins12[i][j]
                        if (time == getDurTime(requireView().findViewById<TextView>(R.id.tvTimeDurHour1), requireView().findViewById<TextView>(R.id.tvTimeDurMin1))) {
                            hourIndex = i
                            minIndex = j
                            break
                        }
                        j++
                    }
                    i++
                }
                mTimeDurPick1 = show12HourPickerView(hourIndex, minIndex)
            }

            R.id.tvTimeDur2Sel, R.id.llDur2 -> {
                var hourIndex = 0
                var minIndex = 0
                var i = 0
                while (i < slUtil.mMins12.size) {
                    var j = 0
                    while (j < slUtil.mMins12[i].size) {
                        val time = slUtil.mHours12[i] + slUtil.mMins12[i][j]
                        if (time == getDurTime(requireView().findViewById<TextView>(R.id.tvTimeDurHour2), requireView().findViewById<TextView>(R.id.tvTimeDurMin2))) {
                            hourIndex = i
                            minIndex = j
                            break
                        }
                        j++
                    }
                    i++
                }
                mTimeDurPick2 = show12HourPickerView(hourIndex, minIndex)
            }

            R.id.tvTimeDur3Sel, R.id.llDur3 -> {
                var hourIndex = 0
                var minIndex = 0
                var i = 0
                while (i < slUtil.mMins12.size) {
                    var j = 0
                    while (j < slUtil.mMins12[i].size) {
                        val time = slUtil.mHours12[i] + slUtil.mMins12[i][j]
                        if (time == getDurTime(requireView().findViewById<TextView>(R.id.tvTimeDurHour3), requireView().findViewById<TextView>(R.id.tvTimeDurMin3))) {
                            hourIndex = i
                            minIndex = j
                            break
                        }
                        j++
                    }
                    i++
                }
                mTimeDurPick3 = show12HourPickerView(hourIndex, minIndex)
            }

            R.id.tvTimeDur4Sel, R.id.llDur4 -> {
                var hourIndex = 0
                var minIndex = 0
                var i = 0
                while (i < slUtil.mMins12.size) {
                    var j = 0
                    while (j < slUtil.mMins12[i].size) {
                        val time = slUtil.mHours12[i] + slUtil.mMins12[i][j]
                        if (time == getDurTime(requireView().findViewById<TextView>(R.id.tvTimeDurHour4), requireView().findViewById<TextView>(R.id.tvTimeDurMin4))) {
                            hourIndex = i
                            minIndex = j
                            break
                        }
                        j++
                    }
                    i++
                }
                mTimeDurPick4 = show12HourPickerView(hourIndex, minIndex)
            }

            // Row 5 searches mHours6 and mMins6 and opens the six-hour picker, so its starting
            // indices come from those lists and not from the 12-hour ones.
            R.id.tvTimeDur5Sel, R.id.llDur5 -> {
                var hourIndex = 0
                var minIndex = 0
                var i = 0
                while (i < slUtil.mHours6.size) {
                    var j = 0
                    while (j < slUtil.mMins6[i].size) {
                        val time = slUtil.mHours6[i] + slUtil.mMins6[i][j]
                        if (time == getDurTime(requireView().findViewById<TextView>(R.id.tvTimeDurHour5), requireView().findViewById<TextView>(R.id.tvTimeDurMin5))) {
                            hourIndex = i
                            minIndex = j
                            break
                        }
                        j++
                    }
                    i++
                }
                mTimeDurPick5 = show6HourPickerView(hourIndex, minIndex)
            }

            // Brightness rows store their picker in mBrightPickN so that mPercentListener can
            // route the chosen percent back to the row that opened it.
            R.id.tvBright1, R.id.tvBright1Sel -> mBrightPick1 = showPickerView(slUtil.mPercents,
                getPercentIndex(requireView().findViewById<TextView>(R.id.tvBright1).text.toString()),
                mPercentListener
            )

            R.id.tvBright2, R.id.tvBright2Sel -> mBrightPick2 = showPickerView(slUtil.mPercents,
                getPercentIndex(requireView().findViewById<TextView>(R.id.tvBright2).text.toString()),
                mPercentListener
            )

            R.id.tvBright3, R.id.tvBright3Sel -> mBrightPick3 = showPickerView(slUtil.mPercents,
                getPercentIndex(requireView().findViewById<TextView>(R.id.tvBright3).text.toString()),
                mPercentListener
            )

            R.id.tvBright4, R.id.tvBright4Sel -> mBrightPick4 = showPickerView(slUtil.mPercents,
                getPercentIndex(requireView().findViewById<TextView>(R.id.tvBright4).text.toString()),
                mPercentListener
            )

            R.id.tvBright5, R.id.tvBright5Sel -> mBrightPick5 = showPickerView(slUtil.mPercents,
                getPercentIndex(requireView().findViewById<TextView>(R.id.tvBright5).text.toString()),
                mPercentListener
            )

            // CommonDialog receives the source id, layout, minimum, maximum, starting text, unit,
            // number of decimals and result listener. The fallback start is used only when the
            // field is empty. Lithium ranges: over-protect 3.20–17.00 (start 3.60), over-recovery
            // 3.10–16.90 (3.40), tvLiLvr 2.80–16.00 (3.20) and tvLiLvd 2.60–15.00 (2.80), each
            // with two decimals.
            R.id.tvLiOverProjectVolSel, R.id.tvOverProtectVol -> {
                val tempOverProtectVol = requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString()
                CommonDialog.show(context, R.id.tvOverProtectVol, R.layout.dialog_common,
                    "3.20", "17.00", if (tempOverProtectVol.length == 0) "3.60" else tempOverProtectVol,
                    "V", 2, mOnResultListner
                )
            }

            R.id.tvLiOverRecoveryVolSel, R.id.tvLiOverRecoveryVol -> {
                val tempOverRecoveryVol = requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text.toString()
                CommonDialog.show(context, R.id.tvLiOverRecoveryVol, R.layout.dialog_common,
                    "3.10", "16.90", if (tempOverRecoveryVol.length == 0) "3.40" else tempOverRecoveryVol,
                    "V", 2, mOnResultListner
                )
            }

            R.id.tvLiLvrSel, R.id.tvLiLvr -> {
                val tempLvr = requireView().findViewById<TextView>(R.id.tvLiLvr).text.toString()
                CommonDialog.show(context, R.id.tvLiLvr, R.layout.dialog_common,
                    "2.80", "16.00", if (tempLvr.length == 0) "3.20" else tempLvr,
                    "V", 2, mOnResultListner
                )
            }

            R.id.tvLiLvdSel, R.id.tvLiLvd -> {
                val tempLvd = requireView().findViewById<TextView>(R.id.tvLiLvd).text.toString()
                CommonDialog.show(context, R.id.tvLiLvd, R.layout.dialog_common,
                    "2.60", "15.00", if (tempLvd.length == 0) "2.80" else tempLvd,
                    "V", 2, mOnResultListner
                )
            }

            // Lead ranges, each with two decimals: equalization 14.00–15.00 (start 14.80), boost
            // 14.00–14.70 (14.50), tvLvr 11.30–12.80 (12.50), tvLvd 10.50–12.00 (11.00) and float
            // 13.00–14.50 (13.70). These ranges are fixed and do not depend on which lead battery
            // is shown.
            R.id.tvEqualizationChargeVolSel, R.id.tvEqualizationChargeVol -> {
                val tempEqualizationCharge = requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol)
                    .text.toString()
                CommonDialog.show(context, R.id.tvEqualizationChargeVol, R.layout.dialog_common,
                    "14.00", "15.00", if (tempEqualizationCharge.length == 0) "14.80" else tempEqualizationCharge,
                    "V", 2, mOnResultListner
                )
            }

            R.id.tvBoostChargeVolSel, R.id.tvBoostChargeVol -> {
                val tempBoostCharge = requireView().findViewById<TextView>(R.id.tvBoostChargeVol)
                    .text.toString()
                CommonDialog.show(context, R.id.tvBoostChargeVol, R.layout.dialog_common,
                    "14.00", "14.70", if (tempBoostCharge.length == 0) "14.50" else tempBoostCharge,
                    "V", 2, mOnResultListner
                )
            }

            R.id.tvLvrSel, R.id.tvLvr -> {
                val tempLvr = requireView().findViewById<TextView>(R.id.tvLvr).text.toString()
                CommonDialog.show(context, R.id.tvLvr, R.layout.dialog_common,
                    "11.30", "12.80", if (tempLvr.length == 0) "12.50" else tempLvr,
                    "V", 2, mOnResultListner
                )
            }

            R.id.tvLvdSel, R.id.tvLvd -> {
                val tempLvd = requireView().findViewById<TextView>(R.id.tvLvd).text.toString()
                CommonDialog.show(context, R.id.tvLvd, R.layout.dialog_common,
                    "10.50", "12.00", if (tempLvd.length == 0) "11.00" else tempLvd,
                    "V", 2, mOnResultListner
                )
            }

            R.id.tvFloatVolSel, R.id.tvFloatVol -> {
                val tempFloat = requireView().findViewById<TextView>(R.id.tvFloatVol).text.toString()
                CommonDialog.show(context, R.id.tvFloatVol, R.layout.dialog_common,
                    "13.00", "14.50", if (tempFloat.length == 0) "13.70" else tempFloat,
                    "V", 2, mOnResultListner
                )
            }

            // The range depends on the battery: ONE_S_LIFEPO4 and ONE_S_TERNARY get 0.3–10.0 A,
            // CUSTOM gets 0.1–10.0 A, and any other name 0.1–2.0 A; values have one decimal and
            // start at 0.3 when empty. The bounds are chosen on each opening from the battery
            // shown then.
            R.id.tvCurLevelSel, R.id.tvCurLevel -> {
                var tempCurLevel = requireView().findViewById<TextView>(R.id.tvCurLevel).text.toString()
                tempCurLevel = if (tempCurLevel.length == 0) "0.3" else tempCurLevel
                val batName = requireView().findViewById<TextView>(R.id.tvBatName).text.toString()
                if (!(batName.equals(ELiBattery.ONE_S_LIFEPO4.v)||batName.equals(ELiBattery.ONE_S_TERNARY.v))) {
                    if (batName.equals(ELiBattery.CUSTOM.v)) {
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "10.0"
                    } else {
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "2.0"
                    }
                } else {
                    mCurLevelMin = "0.3"
                    mCurLevelMax = "10.0"
                }
                CommonDialog.show(context, R.id.tvCurLevel, R.layout.dialog_common,
                    mCurLevelMin,
                    mCurLevelMax,
                    tempCurLevel, "A", 1, mOnResultListner
                )
            }

            // Whole numbers from 0 to 240 with zero decimals. This field is the one getParams
            // writes with strToHex width 2.
            R.id.tvLightControlDelaySel, R.id.tvLightControlDelay -> {
                val tempLightControlDelay = requireView().findViewById<TextView>(R.id.tvLightControlDelay).text.toString()
                CommonDialog.show(context, R.id.tvLightControlDelay, R.layout.dialog_common,
                    "0", "240", if (tempLightControlDelay.length == 0) "0" else tempLightControlDelay,
                    "秒", 0, mOnResultListner
                )
            }

            // The range is 1.00–10.00 V for CUSTOM, THREE_S_TERNARY, FOUR_S_LIFEPO4 and any name
            // that batToHex and hexToBatTypeName classify as lead. Every other name gets 1.00–3.00
            // V. An empty field opens at "0", which lies below both minimums.
            R.id.tvLightControlVolSel, R.id.tvLightControlVol -> {
                var tempLightControlVol = requireView().findViewById<TextView>(R.id.tvLightControlVol).text.toString()
                tempLightControlVol = if (tempLightControlVol.length == 0) "0" else tempLightControlVol
                val batName = requireView().findViewById<TextView>(R.id.tvBatName).text.toString()
                if (ELiBattery.CUSTOM.v == batName || ELiBattery.THREE_S_TERNARY.v == batName || ELiBattery.FOUR_S_LIFEPO4.v == batName || slUtil.hexToBatTypeName(
                        slUtil.batToHex(batName)
                    ).equals(EBatteryType.LEAD_BAT.v)
                ) {
                    CommonDialog.show(context, R.id.tvLightControlVol, R.layout.dialog_common,
                        "1.00", "10.00", tempLightControlVol, "V", 2, mOnResultListner
                    )
                } else {
                    CommonDialog.show(context, R.id.tvLightControlVol, R.layout.dialog_common,
                        "1.00", "3.00", tempLightControlVol, "V", 2, mOnResultListner
                    )
                }
            }

            // Whole numbers from 0 to 60. The result goes to tvLightDelay, which TX_LIGHT_DELAY
            // fills in setUiParams; getParams does not read this view.
            R.id.tvLightDelaySel, R.id.tvLightDelay -> {
                val tempLightDelay = requireView().findViewById<TextView>(R.id.tvLightDelay).text.toString()
                CommonDialog.show(context, R.id.tvLightDelay, R.layout.dialog_common,
                    "0", "60", if (tempLightDelay.length == 0) "0" else tempLightDelay,
                    "分钟", 0, mOnResultListner
                )
            }

            // The range depends on the battery name: 2.80–4.20 for the two one-cell types,
            // 2.70–15.90 for CUSTOM, 9.00–11.10 and 12.00–12.80 for the two multi-cell lithium
            // types, and 11.00–13.50 for the three lead types. A name outside these cases opens no
            // dialog. An empty field starts at 3.10 whatever the battery.
            R.id.tvSaveEndVol, R.id.tvSaveEndVolSel -> {
                var tempSaveEndVol = requireView().findViewById<TextView>(R.id.tvSaveEndVol).text.toString()
                tempSaveEndVol = if (tempSaveEndVol.length == 0) "3.10" else tempSaveEndVol

                val tempBatName = requireView().findViewById<TextView>(R.id.tvBatName).text.toString()
                if (tempBatName.equals(ELiBattery.ONE_S_LIFEPO4.v) || tempBatName.equals(ELiBattery.ONE_S_TERNARY.v)) {
                    CommonDialog.show(context, R.id.tvSaveEndVol, R.layout.dialog_common,
                        "2.80", "4.20", tempSaveEndVol, "V", 2, mOnResultListner
                    )
                } else if (tempBatName.equals(ELiBattery.CUSTOM.v)) {
                    CommonDialog.show(context, R.id.tvSaveEndVol, R.layout.dialog_common,
                        "2.70", "15.90", tempSaveEndVol, "V", 2, mOnResultListner
                    )
                } else if (tempBatName.equals(ELiBattery.THREE_S_TERNARY.v)) {
                    CommonDialog.show(context, R.id.tvSaveEndVol, R.layout.dialog_common,
                        "9.00", "11.10", tempSaveEndVol, "V", 2, mOnResultListner
                    )
                } else if (tempBatName.equals(ELiBattery.FOUR_S_LIFEPO4.v)) {
                    CommonDialog.show(context, R.id.tvSaveEndVol, R.layout.dialog_common,
                        "12.00", "12.80", tempSaveEndVol, "V", 2, mOnResultListner
                    )
                } else if (tempBatName.equals(ELeadBattery.LIQUID_LEAD_ACID.value) ||
                    tempBatName.equals(ELeadBattery.GEL.value) ||
                    tempBatName.equals(ELeadBattery.AGM.value)
                ) {
                    CommonDialog.show(context, R.id.tvSaveEndVol, R.layout.dialog_common,
                        "11.00", "13.50", tempSaveEndVol, "V", 2, mOnResultListner
                    )
                }
            }

            // The start-voltage counterpart: 2.80–4.20, 2.80–16.00, 10.80–12.30, 12.40–14.40 and
            // 11.50–14.00 for the same name groups, with an empty field starting at 3.30. As with
            // the end voltage, an unmatched name opens nothing.
            R.id.tvSaveStartVol, R.id.tvSaveStartVolSel -> {
                var tempSaveStartVol = requireView().findViewById<TextView>(R.id.tvSaveStartVol).text.toString()
                tempSaveStartVol = if (tempSaveStartVol.length == 0) "3.30" else tempSaveStartVol
                val batName = requireView().findViewById<TextView>(R.id.tvBatName).text.toString()
                if (batName.equals(ELiBattery.ONE_S_LIFEPO4.v) || batName.equals(ELiBattery.ONE_S_TERNARY.v)) {
                    CommonDialog.show(context, R.id.tvSaveStartVol, R.layout.dialog_common,
                        "2.80", "4.20", tempSaveStartVol, "V", 2, mOnResultListner
                    )
                } else if (batName.equals(ELiBattery.CUSTOM.v)) {
                    CommonDialog.show(context, R.id.tvSaveStartVol, R.layout.dialog_common,
                        "2.80", "16.00", tempSaveStartVol, "V", 2, mOnResultListner
                    )
                } else if (batName.equals(ELiBattery.THREE_S_TERNARY.v)) {
                    CommonDialog.show(context, R.id.tvSaveStartVol, R.layout.dialog_common,
                        "10.80", "12.30", tempSaveStartVol, "V", 2, mOnResultListner
                    )
                } else if (batName.equals(ELiBattery.FOUR_S_LIFEPO4.v)) {
                    CommonDialog.show(context, R.id.tvSaveStartVol, R.layout.dialog_common,
                        "12.40", "14.40", tempSaveStartVol, "V", 2, mOnResultListner
                    )
                } else if (batName.equals(ELeadBattery.LIQUID_LEAD_ACID.value) ||
                    batName.equals(ELeadBattery.GEL.value) ||
                    batName.equals(ELeadBattery.AGM.value)
                ) {
                    CommonDialog.show(context, R.id.tvSaveStartVol, R.layout.dialog_common,
                        "11.50", "14.00", tempSaveStartVol, "V", 2, mOnResultListner
                    )
                }
            }
        }
    }

    /**
     * result[0] is the type wheel and result[1] the position in that type's list. The views
     * receive text plus a tag holding the index; no code in this class reads the tags.
     * batClickHandle gets the hex of the new name, and then preset values for that battery
     * overwrite the relevant fields. A type index matching neither k leaves everything unchanged.
     */
    private val mBatListener = object : WheelPicker.OnWheelListener<IntArray> {
        override fun onSubmit(result: IntArray) {
            val batTypeIndex = result[0]
            val batNameIndex = result[1]
            var batType: String? = null
            var batName: String? = null
            if (EBatteryType.LITHIUM_BAT.k == batTypeIndex) {
                batType = EBatteryType.LITHIUM_BAT.v
                // batNameIndex indexes mLiBatteryList directly, so the second wheel must list the
                // lithium batteries in the same order.
                batName = slUtil.mLiBatteryList[batNameIndex].name
            } else if (EBatteryType.LEAD_BAT.k == batTypeIndex) {
                // batNameIndex indexes mLeadBatteryList directly, the same ordering rule that
                // applies to the lithium list above.
                batType = EBatteryType.LEAD_BAT.v
                batName = slUtil.mLeadBatteryList[batNameIndex].name
            }

            if (batType != null) {
                requireView().findViewById<TextView>(R.id.tvBatTypeName).text = batType
                requireView().findViewById<TextView>(R.id.tvBatTypeName).tag = batTypeIndex
            }

            if (batName != null) {
                requireView().findViewById<TextView>(R.id.tvBatName).text = batName
                requireView().findViewById<TextView>(R.id.tvBatName).tag = batNameIndex
                batClickHandle(slUtil.batToHex(batName))
            }

            // Preset values for each lithium battery are written straight into the views,
            // replacing any earlier edits. For ONE_S_TERNARY, over-protect 4.20 and over-recovery
            // 4.00 are 0.20 apart, and tvLiLvr 3.40 and tvLiLvd 3.00 are 0.40 apart.
            // handleRelation is not run here; the presets are only checked on the next edit,
            // import or save.
            if (EBatteryType.LITHIUM_BAT.k == batTypeIndex) {
                if (batName == ELiBattery.ONE_S_LIFEPO4.v) {
                    requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "2.0"
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "3.60"
                    requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text = "3.40"
                    requireView().findViewById<TextView>(R.id.tvLiLvr).text = "3.00"
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text = "2.80"
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = "3.30"
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = "3.10"
                    requireView().findViewById<TextView>(R.id.tvSaveRatio).text = "4"
                } else if (batName == ELiBattery.ONE_S_TERNARY.v) {
                    requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "2.0"
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "4.20"
                    requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text = "4.00"
                    requireView().findViewById<TextView>(R.id.tvLiLvr).text = "3.40"
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text = "3.00"
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = "3.70"
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = "3.60"
                    requireView().findViewById<TextView>(R.id.tvSaveRatio).text = "4"
                } else if (batName == ELiBattery.CUSTOM.v) {
                    requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "5.0"
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "3.60"
                    requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text = "3.40"
                    requireView().findViewById<TextView>(R.id.tvLiLvr).text = "3.00"
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text = "2.80"
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = "3.30"
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = "3.10"
                    requireView().findViewById<TextView>(R.id.tvSaveRatio).text = "4"
                } else if (batName == ELiBattery.THREE_S_TERNARY.v) {
                    requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "5.0"
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "12.50"
                    requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text = "12.30"
                    requireView().findViewById<TextView>(R.id.tvLiLvr).text = "9.80"
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text = "9.00"
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = "12.00"
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = "10.20"
                    requireView().findViewById<TextView>(R.id.tvSaveRatio).text = "1"
                } else if (batName == ELiBattery.FOUR_S_LIFEPO4.v) {
                    requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "5.0"
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "14.40"
                    requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text = "14.00"
                    requireView().findViewById<TextView>(R.id.tvLiLvr).text = "12.00"
                    requireView().findViewById<TextView>(R.id.tvLiLvd).text = "11.20"
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = "13.20"
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = "12.40"
                    requireView().findViewById<TextView>(R.id.tvSaveRatio).text = "1"
                }
            } else if (EBatteryType.LEAD_BAT.k == batTypeIndex) {
                // Every lead battery shows the equalization row, GEL included, although
                // setUiParams hides that row for GEL. The charge and low-voltage presets are the
                // same for all lead types, and the three branches below also set the same save
                // values.
                requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "5.0"
                requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = "14.80"
                requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = "14.50"
                requireView().findViewById<TextView>(R.id.tvLvr).text = "11.80"
                requireView().findViewById<TextView>(R.id.tvLvd).text = "11.00"
                requireView().findViewById<TextView>(R.id.tvFloatVol).text = "13.70"

                if (batName == ELeadBattery.LIQUID_LEAD_ACID.value) {
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = "12.40"
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = "11.80"
                    requireView().findViewById<TextView>(R.id.tvSaveRatio).text = "1"
                } else if (batName == ELeadBattery.GEL.value) {
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = "12.40"
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = "11.80"
                    requireView().findViewById<TextView>(R.id.tvSaveRatio).text = "1"
                } else if (batName == ELeadBattery.AGM.value) {
                    requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = "12.40"
                    requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = "11.80"
                    requireView().findViewById<TextView>(R.id.tvSaveRatio).text = "1"
                }
            }
        }
    }
    /**
     * The chosen mode is written both to the view and to slUtil.mSaveMode. getParams reads only
     * the view, through saveModeToHex.
     */
    private val mSaveModeListener = object : WheelPicker.OnWheelListener<IntArray> {
        override fun onSubmit(result: IntArray) {
            val selStr = slUtil.mSaveModes[result[0]]

            requireView().findViewById<TextView>(R.id.tvSaveMode).text = selStr
            slUtil.mSaveMode = selStr
            if (selStr == slUtil.mSaveModes[3]) {
                requireView().findViewById<LinearLayout>(R.id.llSaveOption).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llSaveOption).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Decodes the hour and minute from mHours12 and mMins12 using the wheel indices. The first
     * duration picker, in order 1 to 5, that is non-null and reports isShowing receives the
     * values. slUtil.mTimeDurN stores hour and minute texts joined directly, so "5" and "30"
     * become "530".
     */
    private val mTimeDurListener = object : WheelPicker.OnWheelListener<IntArray> {
        override fun onSubmit(result: IntArray) {
            val hour = getDurHour(slUtil.mHours12[result[0]])
            val min = getDurMin(slUtil.mMins12[result[0]].get(result[1]))
            if (mTimeDurPick1 != null && mTimeDurPick1!!.isShowing) {
                slUtil.mTimeDur1 = hour + min
                requireView().findViewById<TextView>(R.id.tvTimeDurHour1).text = hour
                requireView().findViewById<TextView>(R.id.tvTimeDurMin1).text = min
            } else if (mTimeDurPick2 != null && mTimeDurPick2!!.isShowing) {
                slUtil.mTimeDur2 = hour + min
                requireView().findViewById<TextView>(R.id.tvTimeDurHour2).text = hour
                requireView().findViewById<TextView>(R.id.tvTimeDurMin2).text = min
            } else if (mTimeDurPick3 != null && mTimeDurPick3!!.isShowing) {
                slUtil.mTimeDur3 = hour + min
                requireView().findViewById<TextView>(R.id.tvTimeDurHour3).text = hour
                requireView().findViewById<TextView>(R.id.tvTimeDurMin3).text = min
            } else if (mTimeDurPick4 != null && mTimeDurPick4!!.isShowing) {
                slUtil.mTimeDur4 = hour + min
                requireView().findViewById<TextView>(R.id.tvTimeDurHour4).text = hour
                requireView().findViewById<TextView>(R.id.tvTimeDurMin4).text = min
            } else if (mTimeDurPick5 != null && mTimeDurPick5!!.isShowing) {
                slUtil.mTimeDur5 = hour + min
                requireView().findViewById<TextView>(R.id.tvTimeDurHour5).text = hour
                requireView().findViewById<TextView>(R.id.tvTimeDurMin5).text = min
            }
        }
    }

    /**
     * The chosen percent is turned into hex once. The hex goes into the matching slUtil field, and
     * the view shows hexToStr of it, the same form setUiParams uses, so getParams gets back the
     * text percentToHex expects. The targets are tried in order: brightness 1–5, idle brightness
     * 1–5, then save ratio.
     */
    private val mPercentListener = object : WheelPicker.OnWheelListener<IntArray> {
        override fun onSubmit(result: IntArray) {
            val tempStr = slUtil.percentToHex(slUtil.mPercents[result[0]])
            if (mBrightPick1 != null && mBrightPick1!!.isShowing) {
                slUtil.mBright1 = tempStr
                requireView().findViewById<TextView>(R.id.tvBright1).text =
                    slUtil.hexToStr(tempStr)
            } else if (mBrightPick2 != null && mBrightPick2!!.isShowing) {
                slUtil.mBright2 = tempStr
                requireView().findViewById<TextView>(R.id.tvBright2).text =
                    slUtil.hexToStr(tempStr)
            } else if (mBrightPick3 != null && mBrightPick3!!.isShowing) {
                slUtil.mBright3 = tempStr
                requireView().findViewById<TextView>(R.id.tvBright3).text =
                    slUtil.hexToStr(tempStr)
            } else if (mBrightPick4 != null && mBrightPick4!!.isShowing) {
                slUtil.mBright4 = tempStr
                requireView().findViewById<TextView>(R.id.tvBright4).text =
                    slUtil.hexToStr(tempStr)
            } else if (mBrightPick5 != null && mBrightPick5!!.isShowing) {
                slUtil.mBright5 = tempStr
                requireView().findViewById<TextView>(R.id.tvBright5).text =
                    slUtil.hexToStr(tempStr)
            } else if (mNobodyBrightPick1 != null && mNobodyBrightPick1!!.isShowing) {
                slUtil.mNobodyBright1 = tempStr
                requireView().findViewById<TextView>(R.id.tvNobodyBright1).text =
                    slUtil.hexToStr(tempStr)
            } else if (mNobodyBrightPick2 != null && mNobodyBrightPick2!!.isShowing) {
                slUtil.mNobodyBright2 = tempStr
                requireView().findViewById<TextView>(R.id.tvNobodyBright2).text =
                    slUtil.hexToStr(tempStr)
            } else if (mNobodyBrightPick3 != null && mNobodyBrightPick3!!.isShowing) {
                slUtil.mNobodyBright3 = tempStr
                requireView().findViewById<TextView>(R.id.tvNobodyBright3).text =
                    slUtil.hexToStr(tempStr)
            } else if (mNobodyBrightPick4 != null && mNobodyBrightPick4!!.isShowing) {
                slUtil.mNobodyBright4 = tempStr
                requireView().findViewById<TextView>(R.id.tvNobodyBright4).text =
                    slUtil.hexToStr(tempStr)
            } else if (mNobodyBrightPick5 != null && mNobodyBrightPick5!!.isShowing) {
                slUtil.mNobodyBright5 = tempStr
                requireView().findViewById<TextView>(R.id.tvNobodyBright5).text =
                    slUtil.hexToStr(tempStr)
            } else if (mSaveRatioPick != null && mSaveRatioPick!!.isShowing) {
                // The ratio is the integer value of that hex plus one. For example, a hex reading
                // 3 shows "4" and stores strToHex("4", 1) in slUtil.mSaveRatio.
                val tempRatio = ByteUtils.hexToInt(tempStr).let { it + 1 }.toString()
                slUtil.mSaveRatio = slUtil.strToHex(tempRatio, 1)
                requireView().findViewById<TextView>(R.id.tvSaveRatio).text = tempRatio
            }
        }
    }


    /**
     * Saving is refused when handleRelation fails; its alert is the only feedback. Otherwise the
     * unframed block is written under the event's file name using the "params" argument. A null
     * path from FileUtil produces the failure message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveParamsEvent(event: SaveParamsEvent) {
        if (!handleRelation()) return
        val filePath: String? =
            FileUtil.saveFileToStorage(event.fileName, getParams(null), "params")
        if (filePath == null) {
            context.showMesssage(getString(R.string.m_save_failure))
        } else {
            context.showMesssage(getString(R.string.m_save_success))
        }
    }

    /**
     * Accepts only data exactly 128 characters long. The values are shown through fillParamsArr
     * and setUiParams, then handleRelation runs. Its result is ignored, so the import stays and
     * the success message appears even when a check raises an alert. The page switch to index 2 is
     * posted before that message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportParamsEvent(event: ImportParamsEvent) {
        if (event.data.length == 128) {
            setUiParams(slUtil.fillParamsArr(event.data))
            handleRelation()
            EventBus.getDefault().post(ViewPageChangeEvent(2))
            context.showMesssage(getString(R.string.m_import_success))
        } else {
            context.showMesssage(getString(R.string.m_import_failure))
        }
    }

    /**
     * Each position in contentArr is trimmed and handed to an slUtil setter by index. Positions 8,
     * 9, 13 and 14 are skipped on purpose, and position 12 is posted as a DeviceNameEvent.
     * Positions 0–2, 116–127 and anything above 128 match no case and are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportE2promEvent(event: ImportE2promEvent) {
        ThreadUtils.asyn(object : Runnable {
            override fun run() {
                for (i in 0 until event.contentArr.size()) {
                    val value = event.contentArr.valueAt(i).trim { it <= ' ' }
                    // 按内容在数组中的位置区分数据类型
                    when (i) {
                        3 -> slUtil.setAging(value)
                        4 -> slUtil.setParams1(null, value)
                        5 -> slUtil.setParams2(null, value)
                        6 -> slUtil.setHistory(null, value)
                        7 -> slUtil.setPwd(null, value)
                        8, 9, 13, 14 -> {}
                        10 -> slUtil.setFactoryTest(null, value)
                        11 -> slUtil.setSelfInspect(null, value)
                        12 -> EventBus.getDefault().post(DeviceNameEvent(value))
                        15 -> slUtil.setRunDays(null, value)
                        else -> {
                            // 16..115 inclusive covers 100 log entries. setLog receives the
                            // position as well, so each entry keeps its place.
                            if (i >= 16 && i <= 115) {
                                slUtil.setLog(null, value, i)
                            } else if (i == 128) {
                                slUtil.setLive(null, value)
                            }
                        }
                    }
                }
            }
        })
        // The loop is only handed to ThreadUtils.asyn as a Runnable, and these two lines do not
        // wait for it. The page switch to index 1 and the success message can therefore appear
        // before every entry has been applied.
        EventBus.getDefault().post(ViewPageChangeEvent(1))
        context.showMesssage(getString(R.string.m_import_success))
    }

    /**
     * The file name joins the local year, month (plus one from the zero-based Calendar.MONTH),
     * day, hour, minute and second without zero padding and ends with "-" before ".txt". For
     * example, 9 h 5 min 7 s gives "-9-5-7-.txt". The content is the unframed block, and the
     * export dialog opens only when FileUtil returns a path; a null path shows no message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExportOnlineParamsEvent(event: ExportOnlineParamsEvent) {
        val c = Calendar.getInstance()
        val y = c[Calendar.YEAR]
        val m: Int = c[Calendar.MONTH] + 1
        val d: Int = c[Calendar.DAY_OF_MONTH]
        val h: Int = c[Calendar.HOUR_OF_DAY]
        val mi: Int = c[Calendar.MINUTE]
        val s: Int = c[Calendar.SECOND]
        val time = "$y-$m-$d-$h-$mi-$s-"
        val fileName = "${time}.txt"
        val paramsStr: String = getParams(null)

        val filePath: String? = FileUtil.saveFileToStorage(fileName, paramsStr, "export")
        if (filePath != null) {
            FileExportDialog.show(context, filePath, paramsStr)
        }
    }

    /**
     * Only opens the password dialog. The frame is built and sent later, in uploadPvParams, once
     * mOnResultListner receives a six-character password.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPvGroupParamsEvent(event: PvGroupParamsEvent) {
        setPvParams()
    }
}
