package com.teltevan.solar.ui.frag

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import cn.qqtheme.framework.picker.OptionPickerView

import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.event.ImportE2promEvent
import com.teltevan.solar.ui.dialog.CommonDialog
import com.teltevan.solar.ui.dialog.PwdChangeDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.ScUtil
import com.lx.permission.LogUtil
import kotlinx.android.synthetic.main.frag_sc_params.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// Click handling for the parameter rows, which opens the matching pickers or value
// dialogs, plus a few event and layout hooks.
class ScParamsFrag : BaseFrag(), View.OnClickListener {


    private val scUtil: ScUtil

    private var mBatPick: OptionPickerView? = null
    private var mVotageLevelPick: OptionPickerView? = null
    private var mAutoEqualizationChargePick: OptionPickerView? = null
    private var mTempCompensationPick: OptionPickerView? = null
    private var mLowTempPick: OptionPickerView? = null
    private var mLoadModePick: OptionPickerView? = null

    private var mLoadModeTimeDurPick1: OptionPickerView? = null
    private var mLoadModeTimeDurPick2: OptionPickerView? = null

    override fun onSubLayout(): Int {
        return R.layout.frag_sc_params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnUserPwd -> {
                // Password changes and parameter writes need a Bluetooth link, so the click does
                // nothing when the BLE check fails.
                if (!BleUtil.instance().checkBleStatus(context!!))
                    return
                // Every dialog here reports to the same mOnResultListner, and the view id passed
                // in is the only argument that differs per field.
                PwdChangeDialog.show(context as FragmentActivity, btnUserPwd.id, "", mOnResultListner)
            }
            R.id.btnSetParams -> {
                if (!BleUtil.instance().checkBleStatus(context!!))
                    return
                setCoParams()
            }
            R.id.tvLowTemp, R.id.tvLowTempSel -> {
                val selStr = tvLowTemp.text.toString()
                LogUtil.e(mLowTempList.toString())
                val selectedOptions = mLowTempList.indexOf(selStr)
                LogUtil.e("$selStr==${selectedOptions}")
                // Each click builds a fresh picker and replaces the stored reference, so only the
                // most recent one is kept.
                mLowTempPick = OptionPickerView(context as Activity).apply {
                    setOptions(mLowTempList)
                    // indexOf gives -1 for text not in the list, such as an empty view, so the
                    // wheel starts at the first option instead.
                    setCurrentOptions(if (selectedOptions == -1) 0 else selectedOptions)
                    setOnWheelListener(mLowTempListener)
                    showAtBottom()
                }
            }
            R.id.llOpenTimeAfterDark -> {
                // With no matching pair the wheel opens on hour index 4 and minute index 0, while
                // the before-dawn picker below falls back to index 0 for both.
                var sel1 = 4
                var sel2 = 0
                for (i in 0 until scUtil.mMins12.size)
                    for (j in 0 until scUtil.mMins12[i].size)
                        // A pair matches when mHours12[i] + mMins12[i][j] equals what getDurTime
                        // builds from the hour and minute views. The break ends only the inner
                        // loop, so the scan goes on through the remaining hour indexes.
                        if (scUtil.mHours12[i] + scUtil.mMins12[i][j] == getDurTime(this.tvOpenTimeAfterDarkHour,this.tvOpenTimeAfterDarkMin)) {
                            sel1 = i
                            sel2 = j
                            break
                        }
                mLoadModeTimeDurPick1 = show12HourPickerView(sel1, sel2)
            }
            R.id.llOpenTimeBeforeDawn -> {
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
                mLoadModePick = OptionPickerView(context as Activity).apply {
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
                // Unlike the other pickers, which fall back to the first option, the battery
                // picker does not open at all when the shown name is not in mBatList.
                if (selectedOptions == -1) return
                mBatPick = OptionPickerView(context as Activity).apply {
                    setOptions(mBatList)
                    setCurrentOptions(selectedOptions)
                    setOnWheelListener(mBatListener)
                    showAtBottom()
                }
            }
            R.id.tvBatCapacity, R.id.tvBatCapacitySel -> {
                var value = tvBatCapacity.text.toString()
                // An empty field opens the dialog on 100 rather than a blank value, with the pair
                // 10 and 100000 and 0 passed after it.
                if (value.isEmpty()) value = "100"
                CommonDialog.show(
                    context as FragmentActivity,
                    R.id.tvLvd,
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
                mVotageLevelPick = OptionPickerView(context as Activity).apply {
                    setOptions(mVoltageLevelList)
                    setCurrentOptions(if (selectedOptions == -1) 0 else selectedOptions)
                    setOnWheelListener(mVoltageLevelListener)
                    showAtBottom()
                }
            }
            R.id.tvBoostChargeVol, R.id.tvBoostChargeVolSel -> {
                var value = tvBoostChargeVol.text.toString()
                // An empty field falls back to 14.20, which lies inside the 10.00 and 64.00 pair
                // passed with it.
                if (value.isEmpty()) value = "14.20"
                CommonDialog.show(
                    context as FragmentActivity,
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
                // An empty field falls back to 13.60, which lies inside the 9.20 and 63.80 pair
                // passed with it.
                if (value.isEmpty()) value = "13.60"
                CommonDialog.show(
                    context as FragmentActivity,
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
                // requireView throws if the fragment has no view, so this branch only runs while
                // the layout is attached.
                val tvAutoEqualizationCharge = requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge)
                val selStr = tvAutoEqualizationCharge.text.toString()
                val selectedOptions = mAutoEqualizationChargeList.indexOf(selStr)
                LogUtil.e("$selStr==${ESwitch.DISABLE.v}")
                // Visibility follows the value shown before the picker opens, compared ignoring
                // case, so the section is hidden whenever the current text reads as
                // ESwitch.DISABLE.
                if (selStr.equals(ESwitch.DISABLE.v, true)) {
                    val llEqualizationChargeVol = requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                    llEqualizationChargeVol.visibility = View.GONE
                } else {
                    val llEqualizationChargeVol = requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                    llEqualizationChargeVol.visibility = View.VISIBLE
                }
                mAutoEqualizationChargePick = OptionPickerView(context as Activity).apply {
                    setOptions(mAutoEqualizationChargeList)
                    setCurrentOptions(if (selectedOptions == -1) 0 else selectedOptions)
                    setOnWheelListener(mAutoEqualizationChargeListener)
                    showAtBottom()
                }
            }
            R.id.tvEqualizationChargeVol, R.id.tvEqualizationChargeVolSel -> {
                var value = tvEqualizationChargeVol.text.toString()
                // An empty field falls back to 14.20, which lies inside the same 10.00 and 64.00
                // pair used for the boost charge voltage.
                if (value.isEmpty()) value = "14.20"
                CommonDialog.show(
                    context as FragmentActivity,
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
            R.id.tvTempCompensation, R.id.tvLTempCompensationSel -> {
                val tvTempCompensation = requireView().findViewById<TextView>(R.id.tvTempCompensation)
                val selStr = tvTempCompensation.text.toString()
                val selectedOptions = mTempCompensationList.indexOf(selStr)
                mTempCompensationPick = OptionPickerView(context as Activity).apply {
                    setOptions(mTempCompensationList)
                    setCurrentOptions(if (selectedOptions == -1) 0 else selectedOptions)
                    setOnWheelListener(mTempCompensationListener)
                    showAtBottom()
                }
            }
            R.id.tvOverProtectVol, R.id.tvOverProtectVolSel -> {
                var value = tvOverProtectVol.text.toString()
                // An empty field falls back to 14.50, which lies inside the 11.00 and 66.00 pair
                // passed with it.
                if (value.isEmpty()) value = "14.50"
                CommonDialog.show(
                    context as FragmentActivity,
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
                // An empty field falls back to 10.80, which lies inside the 9.00 and 60.00 pair
                // that tvLvr also uses.
                if (value.isEmpty()) value = "10.80"
                CommonDialog.show(
                    context as FragmentActivity,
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
                // An empty field falls back to 12.00, which lies inside the same 9.00 and 60.00
                // pair as tvLvd.
                if (value.isEmpty()) value = "12.00"
                CommonDialog.show(
                    context as FragmentActivity,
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
                // An empty field falls back to 13.20, which lies inside the 9.20 and 63.80 pair
                // that the float voltage also uses.
                if (value.isEmpty()) value = "13.20"
                CommonDialog.show(
                    context as FragmentActivity,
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
            R.id.tvMaxChargingCurrentLimit, R.id.tvMaxChargingCurrentLimitSel -> {
                var value = tvMaxChargingCurrentLimit.text.toString()
                // An empty field falls back to 100, which lies inside the 0 and 1000 pair passed
                // with it, with 1 passed after the unit where the voltage fields pass 2.
                if (value.isEmpty()) value = "100"
                CommonDialog.show(
                    context as FragmentActivity,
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
                    context as FragmentActivity,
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
            R.id.tvLightControlDelay, R.id.tvLightControlDelaySel -> {
                var value = tvLightControlDelay.text.toString()
                if (value.isEmpty()) value = "0"
                // An empty field falls back to 0, which lies inside the 0 and 240 pair passed with
                // it, and the unit shown is seconds.
                CommonDialog.show(
                    context as FragmentActivity,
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


    /**
     * EventBus delivers this on the main thread, so a handler here may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportE2promEvent(event: ImportE2promEvent) {
    }

    override fun onSubViewCreated() {
    }

}
