package com.teltevan.solar.ui.frag

import android.view.View
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.enums.EDigitPlace
import com.teltevan.solar.enums.ELowTemp
import com.teltevan.solar.utils.ScUtil
import com.lx.permission.LogUtil

// Parses incoming parameter strings on the UI thread and updates the matching text views for
// battery, voltage, temperature and lighting-control settings.
class ScParamsFrag : BaseFrag(), View.OnClickListener {

    private val scUtil = ScUtil()

    private val mVoltageLevelList = ArrayList<String>()

    private val mTempCompensationList = ArrayList<String>()

    internal fun setParams1(data: String) {
        LogUtil.e("实况接收第四页 coparams")
        // The whole parse is posted to the UI thread because every branch writes to views. Empty
        // data changes nothing.
        ThreadUtils.ui(Runnable {
            var i = 0
            // The cursor counts hex characters, two per byte. Each case must advance by exactly
            // its field's width so that the cursor lands on the next case label. For example, if
            // the 4-character field at 4 advanced by 2, the cursor would hit 6 and fall into else,
            // and every later label would be missed.
            while (i < data.length) {
                when (i) {
                    //电池类型
                    0 -> {
                        // A field read at the end of data needs its full width present, because
                        // substring throws if the end index passes data.length.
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
                        // Fields that fail isValidData leave the view showing whatever the
                        // previous call set, since this method resets nothing beforehand.
                        if (scUtil.isValidData(hex)) {
                            val dec = ByteUtils.hexToInt(hex)
                            val indexMax = mVoltageLevelList.size - 1
                            // A decoded index outside mVoltageLevelList, including any index when
                            // the list is empty, shows the automatic-level text instead of
                            // failing.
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
                            // A value matching neither ELowTemp key leaves tvLowTemp unchanged.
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
                            // The byte is shown as a decimal string only when that exact string is
                            // in mTempCompensationList. Otherwise the view falls back to "4".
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
                            // The raw value is in tenths, so "00C8" is 200, which is shown as
                            // "20.0".
                            val tmp = ByteUtils.hexToInt(hex).toDouble() / 10
                            val re = "$tmp"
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

    internal fun setParams2(data: String) {
        ThreadUtils.ui(Runnable {
            // These defaults are set before parsing, so a field that is absent, too short to
            // reach, or rejected by isValidData shows a blank or default value instead of the
            // previous call's value. For example, the after-dark duration falls back to 4 hours 0
            // minutes.
            tvLoadMode.text = ""
            tvLightControlVol.text = ""
            tvOpenTimeAfterDarkHour.text = "4"
            tvOpenTimeAfterDarkMin.text = "0"
            tvOpenTimeBeforeDawnHour.text = "0"
            tvOpenTimeBeforeDawnMin.text = "0"
            tvLightControlDelay.text = ""

            var i = 0
            // Only offsets 0, 4, 10, 14 and 18 are decoded. All other positions are stepped over,
            // so labels placed at odd offsets would never be reached.
            while (i < data.length) {
                when (i) {
                    //负载控制模式
                    0 -> {
                        val hex = data.substring(i, i + 2)
                        LogUtil.e("$hex =负载控制模式")
                        if (scUtil.isValidData(hex)) {
                            val loadMode = ByteUtils.hexToInt(hex)
                            setLoadMode(loadMode)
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
                            // Both hour and minute are derived from the same single byte.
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

}
