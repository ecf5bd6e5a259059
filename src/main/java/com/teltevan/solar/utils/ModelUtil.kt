/*
 * Maps device model codes to localised display names, grouped by device type, and answers lookups
 * on those codes. The names are read from string resources once, through the shared AppContext,
 * when the object is first touched, so that context must already exist by then. isContainModeName
 * cuts a device name at its first dash and passes the prefix to getModelValue. getModelValue and
 * getProductKey both scan every group linearly and compare codes without regard to case.
 */
package com.teltevan.solar.utils

import com.teltevan.solar.AppContext
import com.teltevan.solar.R
import com.teltevan.solar.enums.EDeviceType

object ModelUtil {

    /**
     * Taken when the object is initialised; the getString results it yields are fixed into modeMap
     * below and are not looked up again.
     */
    val context: AppContext = AppContext.getInstance()

    val SL_1P1531 = "ETA1P"
    val SL_1P1532 = "JINAN"
    val SL_1P1530 = "1P1530"
    val SL_1U1530 = "1U1530"
    val SL_3U1040 = "3U1040"
    val SL_1M2035 = "1M2035"
    val SL_3M1060 = "3M1060"
    val SL_3M1560 = "3M1560"
    val SL_GCBT40 = "GCBT40"
    val SL_GEBC = "GEBC"
    val SL_PCBA = "PCBA"

    val SC_MP1103 = "MP1103"
    val SC_MPF103 = "MPF103"
    val SC_MP2205 = "MP2205"
    val SC_MP3210 = "MP3210"
    val SC_MP4215 = "MP4215"
    val SC_MP3407 = "MP3407"


    /**
     * Every code is distinct from every other, even ignoring case, across both groups, so the
     * scans below give the same answer in whatever order the HashMap iterates; three SL codes
     * share one display name.
     */
    val modeMap: HashMap<EDeviceType, HashMap<String, String>> = hashMapOf(
        EDeviceType.SL to hashMapOf(
            SL_1P1531 to context.getString(R.string.f_sl_flat_voltage_3_2_v),
            SL_1P1532 to context.getString(R.string.f_sl_flat_voltage_3_2_v),
            SL_1P1530 to context.getString(R.string.f_sl_flat_voltage_3_2_v),
            SL_1U1530 to context.getString(R.string.f_sl_boost_voltage_3_2_v),
            SL_3U1040 to context.getString(R.string.f_sl_boost_voltage_12_v),
            SL_1M2035 to context.getString(R.string.f_sl_mppt_3_2_v),
            SL_3M1060 to context.getString(R.string.f_sl_mppt_12_v_10_a),
            SL_3M1560 to context.getString(R.string.f_sl_mppt_12_v_15_a),
            SL_GCBT40 to context.getString(R.string.f_gcbt40),
            SL_GEBC to context.getString(R.string.f_gebc),
            SL_PCBA to context.getString(R.string.f_pcba)
        ),
        EDeviceType.SC to hashMapOf(
            SC_MP1103 to context.getString(R.string.f_pv_mppt_1103),
            SC_MPF103 to context.getString(R.string.f_pv_mppt_f103),
            SC_MP2205 to context.getString(R.string.f_pv_mppt_2205),
            SC_MP3210 to context.getString(R.string.f_pv_mppt_3210),
            SC_MP4215 to context.getString(R.string.f_pv_mppt_4215),
            SC_MP3407 to context.getString(R.string.f_pv_mppt_3407)
        )
    )

    /**
     * 判断名称中第一个"-"之前的部分是否为已知型号
     *
     *  @param modeName 原来字符串
     */
    fun isContainModeName(modeName: String): Boolean {
        var key = modeName
        if (key.contains("-")) {
            // For example, "GCBT40-01" gives the key "GCBT40", which matches, so the result is
            // true; a name without any dash returns false even when the whole name is a code, such
            // as "PCBA".
            key = key.substring(0, key.indexOf("-"))
            //如果转化到值不为空，即存在
            if (getModelValue(key) != null) {
                return true
            }
        }
        return false
    }


    /**
     * 根据型号key获取对应的名称（忽略大小写）
     *
     * @param modelValueKey modelValueKey
     *
     * @return 型号名称，不存在时为null
     */
    fun getModelValue(modelValueKey: String): String? {
        for (entry in modeMap) {
            for (smallEntry in entry.value) {
                // Comparing with ignoreCase lets "mp1103" find MP1103; the first match ends the
                // scan.
                if (smallEntry.key.equals(modelValueKey, ignoreCase = true)) {
                    return smallEntry.value
                }
            }
        }
        return null
    }


    /**
     * 根据型号key获取所属的设备类型（忽略大小写）
     *
     * @param proValueKey proValueKey
     * @return 设备类型，不存在时为null
     */
    fun getProductKey(proValueKey: String): EDeviceType? {
        for (entry in modeMap) {
            for (smallEntry in entry.value) {
                if (smallEntry.key.equals(proValueKey, ignoreCase = true)) {
                    // Returns the group that holds the code rather than its name, so "gebc" gives
                    // EDeviceType.SL.
                    return entry.key
                }
            }
        }
        return null
    }
    
}
