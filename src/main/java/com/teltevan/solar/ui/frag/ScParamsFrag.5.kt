package com.teltevan.solar.ui.frag

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.ui.dialog.AlertDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.ScUtil
import com.lx.permission.LogUtil
import java.text.DecimalFormat

class ScParamsFrag : BaseFrag(), View.OnClickListener {

    private lateinit var bleUtil: BleUtil
    private lateinit var scUtil: ScUtil
    private lateinit var PWD_CO: String

    // Builds the hex parameter frame from the current field values; with data, the frame is wrapped in header and "ca" tail.
    private fun getParams(data: String?): String {
        // The append order below is the frame layout. Moving, adding or dropping any field shifts
        // every later field, so the receiver would read the wrong values.
        var sb = StringBuilder()
        val batKey = getBatKey(requireView().findViewById<TextView>(R.id.tvBatName).text.toString())
        getBatType(batKey)
        // The "ac b2 40" header is added only when data is non-null. With null data the result is
        // the bare payload, still ending in the six zero bytes, with no header or tail.
        if (data != null) {
            sb.append("ac")
            sb.append("b2")
            sb.append("40")
        }
        sb.append(scUtil.intToHex(batKey));
        sb.append(getVoltageLevelHex(requireView().findViewById<TextView>(R.id.tvVoltageLevel).text.toString()))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvFloatVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLvr).text.toString(), 2, 4))
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLvd).text.toString(), 2, 4))
        // Fixed zero fields like this one keep the following values at their positions in the
        // frame.
        sb.append("0000")
        sb.append(scUtil.strToHex(requireView().findViewById<TextView>(R.id.tvBatCapacity).text.toString(), 4))
        sb.append(getLowTempHex(requireView().findViewById<TextView>(R.id.tvLowTemp).text.toString()));
        sb.append(scUtil.strToHex(requireView().findViewById<TextView>(R.id.tvTempCompensation).text.toString(), 2))
        LogUtil.e(scUtil.strToHex(requireView().findViewById<TextView>(R.id.tvTempCompensation).text.toString(), 2) + "=--我是温度补偿系数")
        val format = DecimalFormat("#")
        var fs =
            format.format(requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).text.toString().toDouble() * 10).toString()
        sb.append(scUtil.strToHex(fs, 4))
        LogUtil.e(scUtil.strToHex(fs, 4) + "=--我是最大充电电流限制")
        sb.append("0000")
        LogUtil.e(requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text.toString() + "是否自动均衡充电")
        sb.append(getAutoEqualizationChargeHex(requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text.toString()))
        sb.append("0000000000")
        sb.append(getLoadModeHex(requireView().findViewById<TextView>(R.id.tvLoadMode).text.toString()))
        sb.append("00")
        sb.append(scUtil.dightToHex(requireView().findViewById<TextView>(R.id.tvLightControlVol).text.toString(), 2, 4))
        sb.append("00")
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
        // An empty delay is written back as "0" so that toInt below does not throw. This also
        // changes what the field shows.
        if (requireView().findViewById<TextView>(R.id.tvLightControlDelay).text.toString() == "") {
            requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = "0"
        }
        sb.append(scUtil.intToHex(requireView().findViewById<TextView>(R.id.tvLightControlDelay).text.toString().toInt()))

        // Sixteen zero bytes of padding come after the light-control delay.
        for (i in 1..16) {
            sb.append("00")
        }
        LogUtil.e(sb.toString() + " ==设置参数")
        // Only data of exactly six characters is sent. Each character is hex-encoded to two
        // digits. Any other length, or null, sends six zero bytes instead.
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
     * Stores the data under PWD_CO before checking for a device, so it is saved even when nothing
     * is sent.
     */
    private fun uploadPvParams(data: String) {
        FileUtil.saveData(PWD_CO, data)
        // The frame is sent only when the last connection lists at least one single device.
        // Otherwise a toast is shown.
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
        if (requireView().findViewById<LinearLayout>(R.id.llOverProtectVol).visibility == View.VISIBLE && requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility == View.VISIBLE) {
            if (scUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString()
                ) <= 0
            ) {
                AlertDialog.show(
                    context as FragmentActivity?,
                    requireView().findViewById<TextView>(R.id.tvOverProtectVol).id,
                    R.layout.dialog_alert,
                    "过充保护电压必须大于均衡充电电压",
                    null
                )
                return false
            }
        }
        // This check uses < 0, so equal equalization and boost voltages pass.
        if (requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility == View.VISIBLE && requireView().findViewById<LinearLayout>(R.id.llBoostChargeVol).visibility == View.VISIBLE) {
            if (scUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text.toString()
                ) < 0
            ) {
                AlertDialog.show(
                    context as FragmentActivity?,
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
                    context as FragmentActivity?,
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
                    context as FragmentActivity?,
                    requireView().findViewById<TextView>(R.id.tvFloatVol).id,
                    R.layout.dialog_alert,
                    "浮充电压必须大于提升恢复电压",
                    null
                )
                return false
            }
        }
        // This check uses < 0, so equal boost-recovery and LVR voltages pass.
        if (requireView().findViewById<LinearLayout>(R.id.llBoostRecoveryVol).visibility == View.VISIBLE && requireView().findViewById<LinearLayout>(R.id.llLvr).visibility == View.VISIBLE) {
            if (scUtil.getDifference(
                    requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvLvr).text.toString()
                ) < 0
            ) {
                AlertDialog.show(
                    context as FragmentActivity?,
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
                    context as FragmentActivity?,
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
     * Both fields must be non-null and non-empty. Otherwise the result is zero hours and zero
     * minutes. Ignoring case makes no difference when comparing with "".
     */
    private fun getDurTime(hourView: TextView?, minView: TextView?) =
        if (hourView != null && !hourView.text.toString()
                .equals("", true) && minView != null && !minView.text.toString().equals("", true)
        ) hourView.text.toString() + getString(R.string.f_hour) + minView.text.toString() + getString(
            R.string.f_min
        )
        else "0" + getString(R.string.f_hour) + "0" + getString(R.string.f_min)


    /**
     * Returns "0" unless the text ends with the hour suffix. It then keeps the text before the
     * first occurrence of that suffix.
     */
    private fun getDurHour(hour: String) =
        if (!hour.endsWith(getString(R.string.f_hour))) "0" else hour.substring(
            0,
            hour.indexOf(getString(R.string.f_hour))
        )

    /**
     * Returns "0" unless the text ends with the minute suffix. It then keeps the text before the
     * first occurrence of that suffix.
     */
    private fun getDurMin(min: String) =
        if (!min.endsWith(getString(R.string.f_min))) "0" else min.substring(
            0,
            min.indexOf(getString(R.string.f_min))
        )

    // Index of the given brightness in the percent list, or the last index if absent.
    private fun getPercentIndex(bright: String): Int {
        // If mPercents is empty, this stays -1 and is returned as is.
        var index = scUtil.mPercents.size - 1
        for (i in 0 until scUtil.mPercents.size) {
            if (scUtil.mPercents[i] == bright) {
                index = i
                break
            }
        }
        return index
    }

}
