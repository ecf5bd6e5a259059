/*
 * Drives a request/response exchange with a Bluetooth LE light controller, and converts values
 * between the text shown in the UI and the hex-string fields of its frames. Outgoing frames are
 * built as hex strings and handed to txNormalSend or txAutoSend, which post them to slHandler;
 * slHandler writes them through BleUtil and, on a single connection, re-posts the same frame every
 * 5 s until cancelled. Each notification goes to subscription, which appends it to mRxBuffer. It
 * waits until the buffer reaches the length expected for bleUtil.lastConnect.eRxType, then
 * dispatches to result callbacks, live data, EEPROM page handlers or the next group device, and
 * queues the next request. mRxBuffer, mPageIndex, mEepomArray, mParamsArray and lastConnect are
 * shared across calls; prepareSlTx resets them and must start a single-connection session. Group
 * membership is kept in groupMap and written back through SpDataUtil under one key after each
 * change.
 */
package com.teltevan.solar.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.util.SparseArray
import android.view.View

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils

import com.teltevan.solar.AppContext
import com.teltevan.solar.R
import com.teltevan.solar.bean.BatteryBean
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.bean.GroupInfo
import com.teltevan.solar.bean.GroupKey
import com.teltevan.solar.bean.GroupValue
import com.teltevan.solar.bean.TxObj
import com.teltevan.solar.callback.Callbacks
import com.teltevan.solar.callback.IRxResult
import com.teltevan.solar.enums.EBatteryType
import com.teltevan.solar.enums.EConnectType
import com.teltevan.solar.enums.EDigitPlace
import com.teltevan.solar.enums.EGroupResult
import com.teltevan.solar.enums.ELeadBattery
import com.teltevan.solar.enums.ELiBattery
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.DeviceNameEvent
import com.teltevan.solar.event.GroupFinishEvent
import com.teltevan.solar.event.GroupResultEvent
import com.teltevan.solar.event.MakerEvent
import com.lx.permission.LogUtil

import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus

/**
 * The constructor is private, so instance() is the only way to create it; construction reads
 * AppContext.getInstance() and BleUtil.instance(), and both must be usable by then.
 */
class SlUtil private constructor() {

    /**
     * Read only by isSendLightTest: when true, a group device whose own isLightTest flag is false
     * gets a fixed brightness command instead of having its reply reported.
     */
    var isLightTest = false
    /**
     * Receives the outcome callbacks from handleResult and from the SINGLE_SET_PARAMS branch of
     * subscription; while it is null those outcomes are dropped.
     */
    var iSlParamsRxResult: IRxResult? = null
    /**
     * Notified only of set-maker success or failure, in addition to iSlParamsRxResult.
     */
    var iSlSettingRxResult: IRxResult? = null
    private var context: Context = AppContext.getInstance()
    /**
     * Pause before the next live poll once a parameter, result or live exchange has finished.
     */
    private val liveDelayMs = 2000L
    /**
     * Keyed by the group id as text (addGroupKey uses the creation millis), so insertion order is
     * creation order; every edit writes the whole map back.
     */
    val groupMap: LinkedHashMap<String, GroupInfo> = linkedMapOf()
    /**
     * Maps an EEPROM page number to its 64-character hex page. The body of the latest live frame
     * is also stored under key Constant.RX_PAGE_CNT by setLive.
     */
    val mEepomArray: SparseArray<String> = SparseArray(129)
    /**
     * Collects notification fragments until a full reply is present. It is cleared before every
     * send and by prepareSlTx and stopSlTx; StringBuffer calls are synchronized, so an append and
     * a clear from different threads don't interleave within one call.
     */
    val mRxBuffer = StringBuffer()
    /**
     * Battery type key to list of batteries, filled in init with the lithium and lead lists; the
     * hex lookups below scan both lists in order.
     */
    val mBatTypeArray = SparseArray<ArrayList<BatteryBean>>()
    val mLiBatteryList: ArrayList<BatteryBean> = arrayListOf()
    val mLeadBatteryList: ArrayList<BatteryBean> = arrayListOf()
    /**
     * Picker data: mHours12[h] is the hour label and mMins12[h] lists its minute labels, so the
     * two lists always have the same size (13 after init). The 6-hour pair works the same way with
     * 7 entries.
     */
    val mHours12: ArrayList<String> = arrayListOf()
    val mMins12: ArrayList<ArrayList<String>> = arrayListOf()
    val mHours6: ArrayList<String> = arrayListOf()
    val mMins6: ArrayList<ArrayList<String>> = arrayListOf()
    /**
     * Holds the texts "0" to "100", 101 entries.
     */
    val mPercents: ArrayList<String> = arrayListOf()

    companion object {
        @Volatile
        private var instance: SlUtil? = null

        // Lazy double-checked creation; @Volatile makes the stored instance visible to threads
        // that skip the synchronized block.
        fun instance(): SlUtil {
            if (instance == null) {
                synchronized(SlUtil::javaClass) {
                    if (instance == null) {
                        instance = SlUtil()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Builds the password frame: "ac", then "be" or "bf" when data equals the factory or user
     * constant (nothing for any other value), then "20", the new password, 15 "ff" bytes, the
     * current minute, hour, day, month and two-digit year, the old password and a closing "ca".
     */
    fun getPwd(data: String, pwdOld: String, pwdNew: String): String {
        val sb = java.lang.StringBuilder()
        sb.append("ac")
        if (data == Constant.PWD_FACOTRY) {
            sb.append("be")
        } else if (data == Constant.PWD_USER) {
            sb.append("bf")
        }
        sb.append("20")
        val len = pwdNew.length
        // Each character is parsed as a decimal number and written as one byte, so "123456"
        // becomes "010203040506". Any non-digit character throws NumberFormatException.
        for (index in 0 until len) {
            val e = pwdNew[index].toString()
            sb.append(strToHex(e, 2))
        }
        // The padding is always 15 bytes, whatever the password length.
        for (i in 0 until 15) {
            sb.append("ff")
        }

        // Time fields go least significant first. Calendar.MONTH counts from zero, hence the +1;
        // at 9:05 the first two bytes are "05" then "09".
        val cal: Calendar = Calendar.getInstance()
        sb.append(intToHex(cal.get(Calendar.MINUTE)))
        sb.append(intToHex(cal.get(Calendar.HOUR_OF_DAY)))
        sb.append(intToHex(cal.get(Calendar.DAY_OF_MONTH)))
        sb.append(intToHex(cal.get(Calendar.MONTH) + 1))
        val year = cal.get(Calendar.YEAR).toString()
        // The last two digits of the year are read as a decimal number and written in hex, so
        // digits "31" would become "1F".
        sb.append(strToHex(year.substring(2, 4), 2))

        val len1 = pwdOld.length
        for (index in 0 until len1) {
            val e = pwdOld[index].toString()
            sb.append(strToHex(e, 2))
        }
        sb.append("ca")
        return sb.toString()
    }

    /**
     * Builds the aging frame in upper case. The discharge and charge times are decimal texts sent
     * as one byte each. They are followed by F0 0F 00 and 16 FF bytes, then year, month, day, hour
     * and minute, six password bytes and a closing CA.
     */
    fun getAging(pwd: String, dischargeTime: String, chargeTime: String): String {
        val sb = java.lang.StringBuilder()
        sb.append("AC")
        sb.append("B9")
        sb.append("20")
        sb.append(strToHex(dischargeTime, 2))
        sb.append(strToHex(chargeTime, 2))
        sb.append("F0")
        sb.append("0F")
        sb.append("00")
        // The range 0..15 is inclusive, so this pads 16 bytes; getPwd pads 15.
        for (i in 0..15) {
            sb.append("FF")
        }

        val cal: Calendar = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR).toString()
        // strToHex on the decimal text gives the same bytes as intToHex for values below 256, e.g.
        // minute 45 gives "2D".
        sb.append(strToHex(year.substring(2, 4), 2))
        sb.append(strToHex((cal.get(Calendar.MONTH) + 1).toString(), 2))
        sb.append(strToHex(cal.get(Calendar.DAY_OF_MONTH).toString(), 2))
        sb.append(strToHex(cal.get(Calendar.HOUR_OF_DAY).toString(), 2))
        sb.append(strToHex(cal.get(Calendar.MINUTE).toString(), 2))

        // Only a password of exactly six characters is sent; any other length is replaced by six
        // 00 bytes.
        if (pwd.length != 6) {
            for (i in 0..5) {
                sb.append("00")
            }
        } else {
            val len1 = pwd.length
            for (index in 0 until len1) {
                val e = pwd[index].toString()
                sb.append(strToHex(e, 2))
            }
        }
        sb.append("CA")
        return sb.toString()
    }

    /**
     * Empty input returns false before the regex. The pattern allows an optional sign and any
     * number of digits, so a lone "+" or "-" also matches.
     */
    fun isInteger(data: String): Boolean {
        if (data.isEmpty()) {
            return false
        }
        val pattern = Pattern.compile("^[-+]?[\\d]*$")
        return pattern.matcher(data).matches()
    }

    /**
     * Converts a decimal text to hex for a frame field; null or blank input gives "". With
     * decDigit 0 an integer is written as at least two hex digits, e.g. "26" gives "1A". With
     * decDigit 1 or 2 the value is scaled by 10 or 100 and padded to hexDigit digits: "12.5", 1, 4
     * gives 125, which is "007D". Any other combination returns the trimmed text unchanged.
     */
    fun dightToHex(data: String?, decDigit: Int, hexDigit: Int): String {
        return if (data != null) {
            var value = data.trim { it <= ' ' }
            if (value.isEmpty()) {
                return ""
            }
            if (isInteger(value) && decDigit == 0) {
                strToHex(value, 2)
            } else {
                if (decDigit > 0) {
                    // BigDecimal keeps the decimal text exact before scaling; toInt then drops any
                    // remaining fraction, so "1.234" with decDigit 2 gives 123.
                    val tempValue = BigDecimal(value)
                    if (decDigit == 1) {
                        value = String.format(
                            "%0" + hexDigit + "X",
                            tempValue.multiply(BigDecimal(10)).toInt()
                        )
                    } else if (decDigit == 2) {
                        value = String.format(
                            "%0" + hexDigit + "X",
                            tempValue.multiply(BigDecimal(100)).toInt()
                        )
                    }
                }
                value
            }
        } else {
            ""
        }
    }

    // 获取锂电池名称列表
    fun getLiBatList(): ArrayList<String> {
        // Returns a new list of the lithium names in the order init added them.
        val batList: ArrayList<String> = arrayListOf()
        for (i in mLiBatteryList) {
            batList.add(i.name)
        }
        return batList
    }

    // 获取铅电池名称列表
    fun getLeadBatList(): ArrayList<String> {
        val batList: ArrayList<String> = arrayListOf()
        for (i in mLeadBatteryList) {
            batList.add(i.name)
        }
        return batList
    }

    /**
     * Durations are counted in 10-minute units: "2" h "30" min gives 12 + 3 = 15, which is "0F".
     * Minutes below a multiple of ten are dropped, and non-numeric text throws.
     */
    fun timeDurToHex(hour: String, min: String): String {
        var tv = min.toInt() / 10
        tv += hour.toInt() * 6
        return intToHex(tv)
    }

    /**
     * Inverse of timeDurToHex: "0F" is 15 units, or 150 minutes, shown as 2 hours and 30 minutes
     * with the localized unit strings.
     */
    fun hexToTimeDur(hex: String): String {
        val sb: java.lang.StringBuilder = java.lang.StringBuilder()
        val v = ByteUtils.hexToInt(hex) * 10
        sb.append((v / 60).toString())
        sb.append(context.getString(R.string.f_hour))
        sb.append((v % 60).toString())
        sb.append(context.getString(R.string.f_min))
        return sb.toString()
    }

    /**
     * Hour part of a 10-minute-unit duration; "0F" gives "2".
     */
    fun hexToDurHour(hex: String?): String {
        val temp = ByteUtils.hexToInt(hex) * 10
        return (temp / 60).toString()
    }

    /**
     * Minute remainder of the same duration; "0F" gives "30".
     */
    fun hexToDurMin(hex: String?): String {
        val temp = ByteUtils.hexToInt(hex) * 10
        return (temp % 60).toString()
    }

    /**
     * A trailing % is dropped before the decimal number is written as hex, so "80%" gives "50".
     */
    fun percentToHex(value: String): String {
        val per = if (value.endsWith("%")) {
            value.substring(0, value.length - 1)
        } else {
            value
        }
        return strToHex(per, 2)
    }

    /**
     * Parses the hex text digit by digit through a lookup map, then scales it. "01F4" with digit 1
     * is 500, so 50.0. A character outside 0-9 and A-F makes the map lookup null and the !!
     * throws; an empty string gives 0.
     */
    fun hexToFloat(hex: String, digit: Int): Float {
        val valueStrTemp = hex.trim { it <= ' ' }
        val valueStr = valueStrTemp.toUpperCase()
        val unicode = arrayOf("A", "B", "C", "D", "E", "F")
        val sixteenDecimal = HashMap<String, Int>()
        for (i in 0..9) { // 将0~9存入映射
            sixteenDecimal[i.toString() + ""] = i
        }
        for (i in 10..15) { // 将A~F对应的10~15存入映射
            sixteenDecimal[unicode[i - 10]] = i
        }

        val len = valueStr.length
        val resArr = Array(len) { "" } // 用来将十六进制拆散存入到数组中
        val valueLen: Int = valueStr.length
        var resFloat = 0.0f

        for (i in 0 until valueLen) { // 将十六进制拆散存入到数组中
            resArr[i] = valueStr.substring(i, i + 1)
        }
        var res = 0 // 存放最终的结果并返回
        for (i in 0 until valueLen) {
            // Each digit is weighted by 16 to the power of its distance from the last digit.
            res += (sixteenDecimal[resArr[i]]!! * Math.pow(16.0, (resArr.size - 1 - i).toDouble())).toInt()
        }

        // Any digit other than 1 or 2 leaves resFloat at 0.0f, whatever the parsed value.
        when (digit) {
            1 -> {
                resFloat = res.toDouble().times(0.1).toFloat()
            }
            2 -> {
                resFloat = res.toDouble().times(0.01).toFloat()
            }
        }
        return resFloat
    }

    /**
     * Finds the first battery whose id equals the hex value. It returns the type label chosen by
     * comparing the list's position i with the EBatteryType keys, and "" when no id matches or the
     * position matches neither key.
     */
    fun hexToBatTypeName(hexBat: String): String {
        val hexToInt = ByteUtils.hexToInt(hexBat)
        val size = mBatTypeArray.size()
        var type = ""
        for (i in 0 until size) {
            val list = mBatTypeArray.valueAt(i)
            val size1 = list.size
            for (j in 0 until size1) {
                val batteryBean = list[j]
                if (batteryBean.id == hexToInt) {
                    if (i == EBatteryType.LITHIUM_BAT.k) {
                        type = EBatteryType.LITHIUM_BAT.v
                    } else if (i == EBatteryType.LEAD_BAT.k) {
                        type = EBatteryType.LEAD_BAT.v
                    }
                    return type
                }
            }
        }
        return ""
    }

    /**
     * Returns the name of the first battery in any list whose id equals the hex value, or "" when
     * none matches.
     */
    fun hexToBatName(hex: String): String {
        val hexToInt = ByteUtils.hexToInt(hex)
        val size = mBatTypeArray.size()
        var name = ""
        for (i in 0 until size) {
            val list = mBatTypeArray.valueAt(i)
            val size1 = list.size
            for (j in 0 until size1) {
                val batteryBean = list[j]
                if (batteryBean.id == hexToInt) {
                    name = batteryBean.name
                    return name
                }
            }
        }
        return name
    }

    /**
     * Reverse lookup of a save-mode label, returning its constant key as hex, or "" for a label
     * that isn't in mSaveEnergyArr.
     */
    fun saveModeToHex(value: String): String {
        var hex = ""
        val size = mSaveEnergyArr.size()
        for (i in 0 until size) {
            val mode1 = mSaveEnergyArr.valueAt(i)
            if (mode1 == value) {
                hex = intToHex(mSaveEnergyArr.keyAt(i))
                break
            }
        }
        return hex
    }

    /**
     * Returns the label whose constant key equals the hex value, or null when none matches.
     */
    fun hexToSaveMode(hex: String?): String? {
        var mode: String? = null
        val size = mSaveEnergyArr.size()
        for (i in 0 until size) {
            if (mSaveEnergyArr.keyAt(i) == ByteUtils.hexToInt(hex)) {
                mode = mSaveEnergyArr.valueAt(i)
                break
            }
        }

        return mode
    }

    /**
     * Round-trips through base 16 and formats as upper-case hex of at least two digits: 5 gives
     * "05", 300 gives "12C". A negative value is printed as eight digits of its two's-complement
     * form.
     */
    fun intToHex(value: Int): String {
        var v = value.toString(16)
        v = String.format("%02X", v.toInt(16))
        return v
    }

    /**
     * Hex to decimal text, e.g. "1A" gives "26"; null or empty gives "".
     */
    fun hexToStr(hex: String?): String {
        if (hex == null || hex.isEmpty()) {
            return ""
        }
        return ByteUtils.hexToInt(hex).toString()
    }

    /**
     * Shows v1 for a lithium id and v2 for a lead id. A null or blank id, or an id found in
     * neither list, leaves both views as they are.
     */
    fun choiceBatType(
        batId: String?,
        v1: View,
        v2: View
    ) {
        batId?.let {
            if (it.trim { c -> c <= ' ' }.isEmpty()) {
                return
            }

            val id: Int = batIdToBatTypeId(batId)
            if (id == EBatteryType.LITHIUM_BAT.k) {
                v1.visibility = View.VISIBLE
                v2.visibility = View.GONE
            } else if (id == EBatteryType.LEAD_BAT.k) {
                v1.visibility = View.GONE
                v2.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns the position in mBatTypeArray of the list that holds the battery id, or -1 when no
     * list does.
     */
    fun batIdToBatTypeId(hex: String): Int {
        val hexToInt = ByteUtils.hexToInt(hex)
        val size = mBatTypeArray.size()
        for (i in 0 until size) {
            val list = mBatTypeArray.valueAt(i)
            val size1 = list.size
            for (j in 0 until size1) {
                val batteryBean = list[j]
                if (batteryBean.id == hexToInt) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * An "ff" or "ffff" field, in any case, counts as unset, and so does null; other all-f lengths
     * still pass.
     */
    fun isValidData(data: String?): Boolean {
        return data != null && !data.equals("ff", true) && !data.equals("ffff", true)
    }

    /**
     * Scales by 0.1 or 0.01 with one or two decimals, so "00FA" with ONE gives "25.0".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    fun hexToDigit(value: String, place: EDigitPlace): String {
        if (value.isEmpty()) {
            return ""
        }
        return when (place) {
            EDigitPlace.ONE -> {
                String.format("%.1f", (ByteUtils.hexToInt(value) * 0.1).toFloat())
            }
            EDigitPlace.TWO -> {
                String.format("%.2f", (ByteUtils.hexToInt(value) * 0.01).toFloat())
            }
        }
    }

    /**
     * The low 16 bits are read as a signed short and always scaled by 0.01; digit only sets the
     * number of decimals. "FF9C" with digit 2 gives "-1.00".
     */
    fun hexToSignedFloat(data: String, digit: Int): String {
        return String.format("%." + digit + "f", (data.toInt(16).toShort()) * 0.01)
    }

    /**
     * Product of two decimal texts with digitPlace decimals: "12.5", "2", 1 gives "25.0". If
     * either text is empty the result is "0".
     */
    fun combineData(s1: String, s2: String, digitPlace: Int): String {
        if (s1.isEmpty() || s2.isEmpty()) {
            return "0"
        }

        return String.format("%." + digitPlace + "f", s1.toFloat() * s2.toFloat().toDouble())
    }

    /**
     * Returns the low len bits with index 0 holding the least significant bit. Bits are first
     * filled from the right, then the array is reversed: "05" with len 8 goes from 00000101 to
     * 10100000. A value needing more than len bits drives pos below zero and throws.
     */
    fun hexToBinary(value: String, len: Int): CharArray {
        val data = charArrayOf('0', '1')
        var hexint: Int = ByteUtils.hexToInt(value) // 十六进制数据转为十进制int表示
        var pos = len // 设置要转的长度（4个or8个or其它）
        val arr = CharArray(pos)
        while (hexint != 0) {
            arr[--pos] = data[hexint and 1]
            hexint = hexint ushr 1
        }
        // A new CharArray holds NUL characters, so slots the loop never reached are set to '0'
        // here.
        for (i in 0 until len) {
            if (arr[i] != '1') arr[i] = '0'
        }

        var temp:Char
        val half = len / 2
        for (i in 0 until half) {
            temp = arr[i]
            arr[i] = arr[len - 1 - i]
            arr[len - 1 - i] = temp
        }

        return arr
    }

    /**
     * Parses trimmed decimal text and writes it as upper-case hex padded to digit places: "26", 2
     * gives "1A". Lower-casing doesn't change digits, and any non-integer text throws.
     */
    fun strToHex(value: String, digit: Int): String {
        return String.format("%0${digit}X", value.trim { it <= ' ' }.toLowerCase(Locale.ROOT).toInt())
    }

    /**
     * Returns s1 minus s2 with digit decimals, or "0" when either input is missing or empty.
     */
    fun getDifference(s1: String?, s2: String?, digit: Int): String {
        if (s1 == null || s2 == null || s1.isEmpty() || s2.isEmpty()) {
            return "0"
        }

        return String.format("%." + digit + "f", s1.toFloat() - s2.toFloat())
    }

    /**
     * Rounds the difference to two decimals by formatting and re-parsing; missing input is logged
     * and gives 0.0.
     */
    fun getDifference(s1: String?, s2: String?): Double {
        if (s1 == null || s2 == null || s1.isEmpty() || s2.isEmpty()) {
            Log.e("tester", "getDifference: $s1=$s2=")
            return 0.0
        }

        return String.format("%.2f", s1.toFloat() - s2.toFloat()).toFloat().toDouble()
    }

    /**
     * Keeps the low 16 bits as a signed value: "FFFE" gives "-2". More than eight hex digits
     * overflow toInt and throw.
     */
    fun hexToSignedInt(data: String): String {
        return data.toInt(16).toShort().toString()
    }

    /**
     * Each decDigit of 0, 1 or 2 scales the signed value by 0.1 and changes only the decimals
     * shown: "FF38" with 1 gives -200, then "-20.0". Any other decDigit returns the unscaled
     * signed integer text.
     */
    fun hexToSignedStr(hexData: String, decDigit: Int): String {
        var valueNew = hexData.trim()
        if (valueNew.isEmpty()) {
            return ""
        }
        valueNew = hexToSignedInt(valueNew)
        if (decDigit == 0) {
            valueNew = String.format("%.0f", valueNew.toFloat() * 0.1)
        } else if (decDigit == 1) {
            valueNew = String.format("%.1f", valueNew.toFloat() * 0.1)
        } else if (decDigit == 2) {
            valueNew = String.format("%.2f", valueNew.toFloat() * 0.1)
        }
        return valueNew
    }

    /**
     * Converts 10-minute units to hours with one decimal: "0F" is 150 minutes, so "2.5"; null or
     * empty gives "".
     */
    fun hexToHour(hex: String?): String {
        return if (hex == null || hex.isEmpty()) {
            return ""
        } else {
            String.format("%.1f", (ByteUtils.hexToInt(hex) * 10).toFloat() / 60)
        }
    }

    // 电池名称转换成16进制ID
    fun batToHex(bat: String): String {
        // Returns the hex id of the first battery with this exact name, or "" when no list
        // contains it.
        val size = mBatTypeArray.size()
        var hex = ""
        for (i in 0 until size) {
            val list = mBatTypeArray.valueAt(i)
            val size1 = list.size
            for (j in 0 until size1) {
                val batteryBean = list[j]
                if (batteryBean.name == bat) {
                    hex = intToHex(batteryBean.id)
                    return hex
                }
            }
        }
        return hex
    }

    /**
     * Save-mode constant to localized label; init fills it. Property initializers and init run in
     * textual order, so it already exists when init reaches the fill loop.
     */
    private val mSaveEnergyArr = SparseArray<String>()
    val mSaveModes: ArrayList<String> = arrayListOf()
    val mSaveRatios: ArrayList<String> = arrayListOf()
    /**
     * The key is the character offset of a field in the parameter hex string, and the length of
     * the stored value fixes the field width that setParams and fillParamsArr read at that offset.
     */
    var mParamsArray: SparseArray<String> // 参数设置数组
    var mLvd: String? = null             // 低电压保护
    var mSaveRatio: String? = null       // 节能比例
    var mSaveMode: String? = null        // 节能模式
    var mTimeDur1: String? = null        // 亮度设置1时长
    var mTimeDur2: String? = null        // 亮度设置2时长
    var mTimeDur3: String? = null        // 亮度设置3时长
    var mTimeDur4: String? = null        // 亮度设置4时长
    var mTimeDur5: String? = null        // 亮度设置5时长
    var mPowRatio1: String? = null       // 亮度设置1比例
    var mPowRatio2: String? = null       // 亮度设置2比例
    var mPowRatio3: String? = null       // 亮度设置3比例
    var mPowRatio4: String? = null       // 亮度设置4比例
    var mPowRatio5: String? = null       // 亮度设置5比例
    var mNobodyBright1: String? = null   // 无人感应亮度1
    var mNobodyBright2: String? = null   // 无人感应亮度2
    var mNobodyBright3: String? = null   // 无人感应亮度3
    var mNobodyBright4: String? = null   // 无人感应亮度4
    var mNobodyBright5: String? = null   // 无人感应亮度5
    var mBright1: String? = null         // 亮度设置1亮度
    var mBright2: String? = null         // 亮度设置2亮度
    var mBright3: String? = null         // 亮度设置3亮度
    var mBright4: String? = null         // 亮度设置4亮度
    var mBright5: String? = null         // 亮度设置5亮度
    var mLightDelay: String? = null      // 感应延时
    var mLinearStartVol: String? = null  // 线性开灯电压
    var mLinearEndVol: String? = null    // 线性关灯电压
    var mOverProjectVol: String? = null  // 过充保护电压
    var mOverRecoveryVol: String? = null // 过充恢复电压
    var mFloatVol: String? = null        // 浮充电压
    var mLvr: String? = null             // 欠压恢复电压
    var mInductionTime: String? = null   // 感应时长
    var mBatCapacity: String? = null     // 电池容量
    var mLightPoint: String? = null
    var mCurLevel: String? = null

    /**
     * Main-looper handler that performs the queued sends; txCancel empties its queue.
     */
    private val slHandler: Handler
    /**
     * Plain main-looper handler with no message handling of its own.
     */
    val handler: Handler

    val bleUtil: BleUtil
    init {
        bleUtil = BleUtil.instance()
        // 灯具型号电池类型列表
        mLiBatteryList.add(
            BatteryBean(
                ELiBattery.ONE_S_LIFEPO4.k,
                ELiBattery.ONE_S_LIFEPO4.v
            )
        )
        mLiBatteryList.add(BatteryBean(ELiBattery.ONE_S_TERNARY.k, ELiBattery.ONE_S_TERNARY.v))
        mLiBatteryList.add(BatteryBean(ELiBattery.CUSTOM.k, ELiBattery.CUSTOM.v))
        mLiBatteryList.add(BatteryBean(ELiBattery.THREE_S_TERNARY.k, ELiBattery.THREE_S_TERNARY.v))
        mLiBatteryList.add(BatteryBean(ELiBattery.FOUR_S_LIFEPO4.k, ELiBattery.FOUR_S_LIFEPO4.v))
        mLeadBatteryList.add(
            BatteryBean(
                ELeadBattery.LIQUID_LEAD_ACID.key,
                ELeadBattery.LIQUID_LEAD_ACID.value
            )
        )
        mLeadBatteryList.add(BatteryBean(ELeadBattery.GEL.key, ELeadBattery.GEL.value))
        mLeadBatteryList.add(BatteryBean(ELeadBattery.AGM.key, ELeadBattery.AGM.value))

        // The lists are stored by reference, so later changes to mLiBatteryList or
        // mLeadBatteryList are seen by every lookup through mBatTypeArray.
        mBatTypeArray.put(EBatteryType.LITHIUM_BAT.k, mLiBatteryList)
        mBatTypeArray.put(EBatteryType.LEAD_BAT.k, mLeadBatteryList)

        // 0~12时，每小时0~50分钟（步长10，12时只有0分钟）
        for (hour in 0..12) {
            mHours12.add("${hour}${context.getString(R.string.f_hour)}")
            val minsList: ArrayList<String> = arrayListOf()
            mMins12.add(minsList)
            for (min in 0 until 60 step 10) {
                minsList.add("${min}${context.getString(R.string.f_min)}")
                if (hour == 12) {
                    break
                }
            }
        }

        // 0~6时，每小时0~50分钟（步长10，6时只有0分钟）
        for (hour in 0..6) {
            mHours6.add("${hour}${context.getString(R.string.f_hour)}")
            val minsList: ArrayList<String> = arrayListOf()
            mMins6.add(minsList)
            for (min in 0 until 60 step 10) {
                minsList.add("${min}${context.getString(R.string.f_min)}")
                if (hour == 6) {
                    break
                }
            }
        }

        // 百分比0~100
        for (percent in 0..100) {
            mPercents.add("${percent}")
        }

        // 节能模式
        val resSaveMode = context.resources.getStringArray(R.array.a_save_mode)
        mSaveModes.addAll(resSaveMode.toList())

        // Modes are matched by position in the resource array; the array order must follow these
        // four constants, extra entries get no key, and a shorter array leaves modes without a
        // label.
        for (i in resSaveMode.indices) {
            when (i) {
                0 -> {
                    mSaveEnergyArr.put(Constant.SE_VOL_DERATING, resSaveMode[i])
                }
                1 -> {
                    mSaveEnergyArr.put(Constant.SE_BALANCE, resSaveMode[i])
                }
                2 -> {
                    mSaveEnergyArr.put(Constant.SE_DURATION_PRI, resSaveMode[i])
                }
                3 -> {
                    mSaveEnergyArr.put(Constant.SE_NO_DROP_POW, resSaveMode[i])
                }
            }
        }

        // 节能比例1~10
        for (ratio in 1..10) {
            mSaveRatios.add(ratio.toString())
        }

        // 设备参数设置数组，键为数据中的偏移位置
        mParamsArray = SparseArray()
        // The offsets step by the width of the previous value: the 4-character field at 22 ends
        // where 26 starts, and the 2-character field at 38 ends at 40.
        mParamsArray.put(0, "1a")
        mParamsArray.put(2, "18")
        mParamsArray.put(4, "00")
        mParamsArray.put(6, "00")
        mParamsArray.put(8, "00")
        mParamsArray.put(10, "00")
        mParamsArray.put(12, "64")
        mParamsArray.put(14, "00")
        mParamsArray.put(16, "00")
        mParamsArray.put(18, "00")
        mParamsArray.put(20, "00")
        mParamsArray.put(22, "0003")
        mParamsArray.put(26, "0118")
        mParamsArray.put(30, "0140")
        mParamsArray.put(34, "00C8")
        mParamsArray.put(38, "00")
        mParamsArray.put(40, "41")
        mParamsArray.put(42, "014A")
        mParamsArray.put(46, "0136")
        mParamsArray.put(50, "04")
        mParamsArray.put(52, "0168")
        mParamsArray.put(56, "0154")
        mParamsArray.put(60, "0000")
        mParamsArray.put(64, "0000")
        mParamsArray.put(68, "00")
        mParamsArray.put(70, "64")
        mParamsArray.put(72, "64")
        mParamsArray.put(74, "64")
        mParamsArray.put(76, "64")
        mParamsArray.put(78, "64")
        mParamsArray.put(80, "00")
        mParamsArray.put(82, "00")
        mParamsArray.put(84, "00")
        mParamsArray.put(86, "00")
        mParamsArray.put(88, "00")
        mParamsArray.put(90, "00")
        mParamsArray.put(92, "00")
        mParamsArray.put(94, "00")
        mParamsArray.put(96, "00")
        mParamsArray.put(98, "00")
        mParamsArray.put(100, "00")
        mParamsArray.put(102, "00")
        mParamsArray.put(104, "00")
        // A 10-character field at 106 and a 12-character field at 116, so the default template
        // ends at offset 128.
        mParamsArray.put(106, "0000000000")
        mParamsArray.put(116, "000000000000")

        slHandler = object : Handler(Looper.getMainLooper()) {
            // msg.obj must be a TxObj, or the cast throws. A positive delay sleeps on the main
            // thread before sending, and the buffer is cleared first so the reply is collected
            // from empty.
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                LogUtil.e("我是slUtil的handler")
                val txObj = msg.obj as TxObj
                if (txObj.delayMs > 0) {
                    TimeUnit.MILLISECONDS.sleep(txObj.delayMs)
                }
                mRxBuffer.setLength(0)

                when (txObj.eConnectType) {
                    // 单连
                    EConnectType.SINGLE -> {
                        bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(txObj.data))
                        val msg1 = Message.obtain()
                        msg1.obj = msg.obj
                        sendMessageDelayed(msg1, 5000L)
                    }
                    // 群连
                    EConnectType.GROUP -> {
                        // Group sends go out once, with no retry posted.
                        bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(txObj.data))
                    }
                    else -> {
                    }
                }
            }
        }
        handler = Handler(Looper.getMainLooper())
    }

    fun setParams(data: String): SparseArray<String> {
        var index = 0
        while (index < data.length) {
            // Copies each field of data into mParamsArray by offset with the same widths as the
            // defaults; an offset not listed steps by 2. Data shorter than a field's end throws
            // StringIndexOutOfBoundsException, and the shared array itself is returned.
            when (index) {
                0 -> {
                    val value = data.substring(index, index + 2)

                    mParamsArray.put(0, value)
                    index += 2
                }
                2 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(2, value)
                    index += 2
                }
                4 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(4, value)
                    index += 2
                }
                6 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(6, value)
                    index += 2
                }
                8 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(8, value)
                    index += 2
                }
                10 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(10, value)
                    index += 2
                }
                12 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(12, value)
                    index += 2
                }
                14 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(14, value)
                    index += 2
                }
                16 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(16, value)
                    index += 2
                }
                18 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(18, value)
                    index += 2
                }
                20 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(20, value)
                    index += 2
                }
                22 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(22, value)
                    index += 4
                }
                26 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(26, value)
                    index += 4
                }
                30 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(30, value)
                    index += 4
                }
                34 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(34, value)
                    index += 4
                }
                38 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(38, value)
                    index += 2
                }
                40 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(40, value)
                    index += 2
                }
                42 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(42, value)
                    index += 4
                }
                46 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(46, value)
                    index += 4
                }
                50 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(50, value)
                    index += 2
                }
                52 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(52, value)
                    index += 4
                }
                56 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(56, value)
                    index += 4
                }
                60 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(60, value)
                    index += 4
                }
                64 -> {
                    val value = data.substring(index, index + 4)
                    mParamsArray.put(64, value)
                    index += 4
                }
                68 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(68, value)
                    index += 2
                }
                70 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(70, value)
                    index += 2
                }
                72 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(72, value)
                    index += 2
                }
                74 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(74, value)
                    index += 2
                }
                76 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(76, value)
                    index += 2
                }
                78 -> {
                    val value = data.substring(index, index + 2)
                    mParamsArray.put(78, value)
                    index += 2
                }
                // Offsets 80 to 104 are always written as "00", whatever data holds there.
                80 -> {
                    mParamsArray.put(80, "00")
                    index += 2
                }
                82 -> {
                    mParamsArray.put(82, "00")
                    index += 2
                }
                84 -> {
                    mParamsArray.put(84, "00")
                    index += 2
                }
                86 -> {
                    mParamsArray.put(86, "00")
                    index += 2
                }
                88 -> {
                    mParamsArray.put(88, "00")
                    index += 2
                }
                90 -> {
                    mParamsArray.put(90, "00")
                    index += 2
                }
                92 -> {
                    mParamsArray.put(92, "00")
                    index += 2
                }
                94 -> {
                    mParamsArray.put(94, "00")
                    index += 2
                }
                96 -> {
                    mParamsArray.put(96, "00")
                    index += 2
                }
                98 -> {
                    mParamsArray.put(98, "00")
                    index += 2
                }
                100 -> {
                    mParamsArray.put(100, "00")
                    index += 2
                }
                102 -> {
                    mParamsArray.put(102, "00")
                    index += 2
                }
                104 -> {
                    mParamsArray.put(104, "00")
                    index += 2
                }
                // Replaces the 10-character field with the current two-digit year, month, day,
                // hour and minute. This shrinks key 106 to 2 characters and adds keys 108 to 114,
                // which the defaults don't have.
                106 -> {
                    val cDate = Calendar.getInstance()

                    mParamsArray.put(
                        106,
                        strToHex(cDate.get(Calendar.YEAR).toString().substring(2, 4), 2)
                    )
                    mParamsArray.put(
                        108,
                        intToHex(cDate.get(Calendar.MONTH) + 1)
                    )
                    mParamsArray.put(
                        110,
                        intToHex(cDate.get(Calendar.DAY_OF_MONTH))
                    )
                    mParamsArray.put(
                        112,
                        intToHex(cDate.get(Calendar.HOUR_OF_DAY))
                    )
                    mParamsArray.put(
                        114,
                        intToHex(cDate.get(Calendar.MINUTE))
                    )
                    index += 10
                }
                // The field at 116 is always reset to zeros.
                116 -> {
                    mParamsArray.put(116, "000000000000")
                    index += 12
                }
                else -> {
                    index += 2
                }
            }
        }

        return mParamsArray
    }

    /**
     * Removes every pending send, including the 5 s single-connection repeat. A send already
     * running in handleMessage is not stopped.
     */
    fun txCancel() {
        slHandler.removeCallbacksAndMessages(null)  // 移除所有任务
    }

    // 设备连接异步队列
    fun txNormalSend(eRxType: ERxType, data: String?, deviceIndex: Int = -1, delayMs: Long = 0) {
        // Runs on the ThreadUtils queue. The reply type is set to NONE first, so fragments
        // arriving meanwhile fall into the empty branch of subscription; then pending sends are
        // cancelled and the task waits 500 ms. With null data it stops after the reset.
        ThreadUtils.asynQueue(object : Runnable {
            override fun run() {
                bleUtil.lastConnect.eRxType = ERxType.NONE
                txCancel()
                TimeUnit.MILLISECONDS.sleep(500)

                data?.let {
                    // The request is recorded in lastConnect before posting, so the reply is
                    // routed by this eRxType and a too-long reply can resend the same txData.
                    bleUtil.lastConnect.eRxType = eRxType
                    bleUtil.lastConnect.txData = data
                    bleUtil.lastConnect.deviceIndex = deviceIndex
                    val msg = slHandler.obtainMessage()
                    msg.obj = TxObj(
                        bleUtil.lastConnect.eConnectType,
                        eRxType,
                        data,
                        deviceIndex
                    )
                    LogUtil.e("发送了data = $data")
                    slHandler.sendMessageDelayed(msg, delayMs)
                }
            }
        })
    }

    // 主动发送
    fun txAutoSend(eRxType: ERxType, data: String?, delayMs: Long = 0) {
        // Runs on the caller's thread with no 500 ms pause and leaves deviceIndex alone;
        // subscription uses it to chain the next request straight from a reply.
        txCancel()
        data?.let {
            bleUtil.lastConnect.eRxType = eRxType
            bleUtil.lastConnect.txData = data
            val msg = slHandler.obtainMessage()
            msg.obj = TxObj(
                bleUtil.lastConnect.eConnectType,
                eRxType,
                data
            )
            slHandler.sendMessageDelayed(msg, delayMs)
        }
    }

    /**
     * When a device is given, the first 6 and last 2 characters of the frame are stripped and the
     * body is stored under Constant.RX_PAGE_CNT: a 40-character frame keeps characters 6 to 37.
     * With a null device the whole frame reaches the callback and nothing is stored.
     */
    fun setLive(device: BleDevice?, data: String) {
        var dataTemp = data
        device?.let {
            val index = 6
            val count = 2
            val start = index
            val end = data.length - count
            dataTemp = data.substring(start, end)
            mEepomArray.put(Constant.RX_PAGE_CNT, dataTemp)
        }
        val rxLiveCallback = Callbacks.instance().rxLiveCallback
        rxLiveCallback?.onLive(device, dataTemp)
    }

    /**
     * Strips a 6-character head and a 6-character tail, then splits the body into 64-character
     * pages numbered from mPageIndex, storing and dispatching each one. A 128-character body at
     * mPageIndex 4 fills pages 4 and 5 and leaves mPageIndex at 6; a body that isn't a multiple of
     * 64 throws.
     */
    @Synchronized
    fun handleRxParams(device: BleDevice, data: String) {
        val index = 6
        val count = 6

        val start = index
        val end = data.length - count
        val paramsData = data.substring(start, end)
        val step = 64
        var address = mPageIndex
        var startIndex = 0
        while (startIndex < paramsData.length) {
            val pageData = paramsData.substring(startIndex, startIndex + step)
            mEepomArray.put(address, pageData)
            handleEepromData(device, pageData, address)
            address++
            startIndex += step
        }

        mPageIndex = address
    }

    /**
     * The page index is reported before routing. Pages 0, 8, 9, 13, 14 and above 115 are only
     * stored, with no handler.
     */
    @Synchronized
    private fun handleEepromData(device: BleDevice, data: String, pageIndex: Int) {
        LogUtil.e(data + "=页数=" + pageIndex.toString())
        val rxLiveCallback = Callbacks.instance().rxLiveCallback
        rxLiveCallback?.onPageIndexChanged(pageIndex)

        when (pageIndex) {
            6 -> { // 历史参数
                setHistory(device, data)
            }
            4 -> { // 系统参数
                setParams1(device, data)
            }
            3 -> { // 信息参数
                setAging(data)
            }
            5 -> { // 信息参数
                setParams2(device, data)
            }
            7 -> { // 设备密码
                setPwd(device, data)
            }
            1 -> { // 制造商
                // A page of 64 f characters is skipped.
                if (!data.equals("ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff", true)) {
                    setMaker(data)
                }
            }
            2 -> { // 电话号码和质保期
                if (!data.equals("ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff", true)) {
                    setPhoneNoAndWarrantyPeriod(data)
                }
            }
            12 -> { // 设备名称
                setDeviceName(data)
            }
            10 -> { // 设备工厂测试
                setFactoryTest(device, data)
            }
            11 -> { // 灯具自检
                setSelfInspect(device, data)
            }
            15 -> { // 灯具运行天数
                setRunDays(device, data)
            }
            else -> {
                if (pageIndex in 16..115) { // 记录页数
                    setLog(device, data, pageIndex)
                }
            }
        }
    }

    private fun setMaker(data: String) {
        // The decoded maker text is the result's toString with its first and last characters
        // dropped. A MakerEvent carrying only the maker is posted unless the text is "ffff".
        val makerInfoList = MakerInfo.decodeUnicode(data, -1)
        val maker = makerInfoList.toString().substring(1, makerInfoList.toString().length - 1)
        LogUtil.e("maker$maker")
        if (!maker.equals("ffff", true)) {
            val event = MakerEvent(maker = maker)
            EventBus.getDefault().post(event)
        }
    }

    private fun setPhoneNoAndWarrantyPeriod(data: String) {
        // The phone number is decoded from the whole page and the warranty from character 30
        // onward; both go out in one MakerEvent.
        val phoneNo = MakerInfo.getMakerPhone(data)
        val warrantyPeriod = MakerInfo.getWarrantyPeriod(data.substring(30, data.length))
        LogUtil.e("phoneNo=$phoneNo==$warrantyPeriod")

        val event = MakerEvent(phoneNo = phoneNo, warrantyPeriod = warrantyPeriod)
        EventBus.getDefault().post(event)
    }

    /**
     * Walks the page in 2-character steps and reads only the 10-character field at 42, posting it
     * as the made date unless it is all f. The 4-character skips at 16 and 20 land on the same
     * offsets as two default steps. A page shorter than 52 characters throws at the substring.
     */
    fun setAging(data: String) {
        var index = 0
        while (index < data.length) {
            when (index) {
                16 -> {
                    index += 4
                }
                20 -> {
                    index += 4
                }
                42 -> {
                    val value = data.substring(index, index + 10)
                    if (!value.equals("ffffffffff", true)) {
                        LogUtil.e("制造日期" + value)
                        val event = MakerEvent(madeDate = value)
                        EventBus.getDefault().post(event)
                    }

                    index += 10
                }
                else -> index += 2
            }
        }
    }

    /**
     * These page handlers pass the raw 64-character page to the listener registered in Callbacks;
     * when none is registered the page is dropped.
     */
    fun setParams1(device: BleDevice?, data: String) {
        val rxLiveCallback = Callbacks.instance().rxLiveCallback
        rxLiveCallback?.onParams1(device, data)
    }

    fun setParams2(device: BleDevice?, data: String) {
        val rxLiveCallback = Callbacks.instance().rxLiveCallback
        rxLiveCallback?.onParams2(device, data)
    }

    fun setHistory(device: BleDevice?, data: String) {
        val rxLiveCallback = Callbacks.instance().rxLiveCallback
        rxLiveCallback?.onHistory(device, data)
    }

    fun setPwd(device: BleDevice?, data: String) {
        val rxLiveCallback = Callbacks.instance().rxLiveCallback
        rxLiveCallback?.onPassword(device, data)
    }

    fun setFactoryTest(device: BleDevice?, data: String) {
        val rxLiveCallback = Callbacks.instance().rxLiveCallback
        rxLiveCallback?.onFactoryTest(device, data)
    }

    fun setSelfInspect(device: BleDevice?, data: String) {
        val rxLiveCallback = Callbacks.instance().rxLiveCallback
        rxLiveCallback?.onSelfInspect(device, data)
    }

    /**
     * The device name page goes out on the EventBus without the device, unlike the callback
     * handlers.
     */
    fun setDeviceName(data: String) {
        EventBus.getDefault().post(DeviceNameEvent(data))
    }

    /**
     * Run days and log pages go to rxLogCallback instead of rxLiveCallback.
     */
    fun setRunDays(device: BleDevice?, data: String) {
        val rxLogCallback = Callbacks.instance().rxLogCallback
        rxLogCallback?.onRunDays(device, data)
    }

    fun setLog(device: BleDevice?, data: String, pageIndex: Int) {
        val rxLogCallback = Callbacks.instance().rxLogCallback
        rxLogCallback?.onLog(device, data, pageIndex)
    }

    fun handleLive(delayMs: Long) {
        txAutoSend(ERxType.SINGLE_LIVE, Constant.TX_LIVE, delayMs)
    }

    /**
     * Next EEPROM page to request. handleRxParams advances it, and once it reaches
     * Constant.RX_PAGE_CNT the exchange switches to live polling only.
     */
    var mPageIndex = 0
    /**
     * Cancels sends, clears the reply type and buffer, blanks pages 0 to RX_PAGE_CNT inclusive,
     * and restarts at page 0 with a live request; subscription then reads one live frame before
     * each page request.
     */
    fun prepareSlTx() {
        txCancel()
        bleUtil.lastConnect.eRxType = ERxType.NONE
        mRxBuffer.setLength(0)
        for (i in 0..Constant.RX_PAGE_CNT) {
            mEepomArray.put(i, "")
        }
        mPageIndex = 0
        txNormalSend(ERxType.SINGLE_LIVE, Constant.TX_LIVE)
    }

    /**
     * Leaves mEepomArray and lastConnect.eRxType as they are.
     */
    fun stopSlTx() {
        txCancel()
        mPageIndex = 0
        mRxBuffer.setLength(0)
    }

    fun changeBrightness(progress: Int) {
        // Writes straight through BleUtil, bypassing slHandler and its retry. The brightness is
        // one hex byte (50 gives "32"), and eRxType SINGLE_LIGHT_TEST makes subscription discard
        // the reply. The task stays busy 120 ms after the send.
        ThreadUtils.asynQueue(object : Runnable {
            override fun run() {
                val data = Constant.TX_LIGHT_TEST + intToHex(progress) + "ca"
                LogUtil.e("$data=发送的数据=")
                bleUtil.lastConnect.eRxType = ERxType.SINGLE_LIGHT_TEST
                bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(data))
                TimeUnit.MILLISECONDS.sleep(120)
            }
        })
    }

    fun subscription(device: BleDevice, hexStr: String) {
        // The reply type stored by the last send decides how much to wait for. In each branch a
        // buffer that is too short returns to wait for more fragments, a buffer that is too long
        // resends lastConnect.txData (the send clears the buffer), and an exact length is handled.
        mRxBuffer.append(hexStr) // 追加数据
        when (bleUtil.lastConnect.eRxType) {
            // 群组灯光控制
            ERxType.GROUP_PARAMS -> {
                LogUtil.e("我是群组 $hexStr")
                // The group branches don't cancel first, since group sends aren't repeated;
                // handleGroupResult moves on to the next device.
                if (Constant.RX_RESULT_LEN > mRxBuffer.toString().length) {
                    return
                }
                LogUtil.e("我是群组2 $hexStr")
                if (Constant.RX_RESULT_LEN < mRxBuffer.toString().length) {
                    LogUtil.e(mRxBuffer.toString() + "==ERxType.GROUP_SLEEP 超过需要重新发送==")
                    txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                } else {
                    handleGroupResult(device as BleRssiDevice, mRxBuffer.toString())
                }
            }
            // 休眠状态
            ERxType.GROUP_SLEEP -> {
                if (Constant.RX_RESULT_LEN > mRxBuffer.toString().length) {
                    return
                }
                if (Constant.RX_RESULT_LEN < mRxBuffer.toString().length) {
                    LogUtil.e(mRxBuffer.toString() + "==ERxType.GROUP_SLEEP 超过需要重新发送==")
                    txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                } else {
                    handleGroupResult(device as BleRssiDevice, mRxBuffer.toString())
                }
            }
            // 设备制造商
            ERxType.GROUP_MAKER -> {
                if (Constant.RX_RESULT_LEN > mRxBuffer.toString().length) {
                    return
                }
                if (Constant.RX_RESULT_LEN < mRxBuffer.toString().length) {
                    LogUtil.e(mRxBuffer.toString() + "==ERxType.GROUP_SLEEP 超过需要重新发送==")
                    txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                } else {
                    handleGroupResult(device as BleRssiDevice, mRxBuffer.toString())
                }
            }
            // 单连参数设置
            ERxType.SINGLE_SET_PARAMS -> {
                if (Constant.RX_RESULT_LEN > mRxBuffer.toString().length) {
                    return
                }
                // Cancelling here stops the 5 s repeat of the request that is being answered.
                txCancel()
                if (Constant.RX_RESULT_LEN < mRxBuffer.toString().length) {
                    LogUtil.e(mRxBuffer.toString() + "==ERxType.RESULT 超过需要重新发送==")
                    txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                } else if (Constant.RX_RESULT_LEN == mRxBuffer.toString().length) {
                    // A reply of the right length that matches none of these constants gets no
                    // callback, but live polling still resumes.
                    when (mRxBuffer.toString()) {
                        Constant.RX_SUCCESS -> {
                            iSlParamsRxResult?.onSuccess()
                            iSlParamsRxResult?.onParamsSuccess()
                        }
                        Constant.RX_FAILURE -> {
                            iSlParamsRxResult?.onFailure()
                        }
                        Constant.RX_OVER_RANGE -> {
                            iSlParamsRxResult?.onOverRange()
                        }
                        Constant.RX_PWD_ERROR -> {
                            iSlParamsRxResult?.onPwdError()
                        }
                    }

                    txAutoSend(ERxType.SINGLE_LIVE, Constant.TX_LIVE, liveDelayMs)
                }
            }
            // 单连设置
            ERxType.SINGLE_RESULT -> {
                if (Constant.RX_RESULT_LEN > mRxBuffer.toString().length) {
                    return
                }
                txCancel()
                if (Constant.RX_RESULT_LEN < mRxBuffer.toString().length) {
                    LogUtil.e(mRxBuffer.toString() + "==ERxType.RESULT 超过需要重新发送==")
                    txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                } else if (Constant.RX_RESULT_LEN == mRxBuffer.toString().length) {
                    LogUtil.e(mRxBuffer.toString() + "==ERxType.RESULT 正好==")
                    handleResult(mRxBuffer.toString())
                    // With all pages read the next request is live data; otherwise the next page
                    // is requested.
                    if (mPageIndex >= Constant.RX_PAGE_CNT) {
                        LogUtil.e("接收实时数据1")
                        txAutoSend(ERxType.SINGLE_LIVE, Constant.TX_LIVE, liveDelayMs)
                    } else {
                        LogUtil.e("设备接收参数2")
                        // The page address is mPageIndex × 32 written as four lower-case hex
                        // digits: page 6 gives "00c0", matching the 32-byte pages split by
                        // handleRxParams.
                        txAutoSend(
                            ERxType.SINGLE_PARAMS,
                            Constant.TX_PARAMS + String.format("%04x", mPageIndex * 32) + "ca"
                        )
                    }

                }
            }
            // 单连呼吸灯
            ERxType.SINGLE_LIGHT_TEST -> {
                // Light-test replies are discarded so they don't build up in the buffer.
                mRxBuffer.setLength(0)
            }
            // 单连实时数据
            ERxType.SINGLE_LIVE -> {
                if (Constant.RX_LIVE_LEN > mRxBuffer.toString().length) {
                    return
                }
                if (Constant.RX_LIVE_LEN < mRxBuffer.length) {
                    LogUtil.e(mRxBuffer.toString() + "==数据接收完毕2=超过需要重新发送=")
                    txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                } else if (Constant.RX_LIVE_LEN == mRxBuffer.length) {
                    // No explicit cancel is needed here: txAutoSend, directly or through
                    // handleLive, cancels the pending repeat before queuing the next request.
                    setLive(device, mRxBuffer.toString())

                    if (mPageIndex >= Constant.RX_PAGE_CNT) {
                        LogUtil.e("设备接收实时数据1")
                        handleLive(liveDelayMs)
                    } else {
                        LogUtil.e("设备接收实时数据2")
                        txAutoSend(
                            ERxType.SINGLE_PARAMS,
                            Constant.TX_PARAMS + String.format("%04x", mPageIndex * 32) + "ca"
                        )
                    }
                }
            }
            // 单连参数
            ERxType.SINGLE_PARAMS -> {
                if (Constant.RX_PARAMS_LEN > mRxBuffer.toString().length) {
                    return
                }
                if (Constant.RX_PARAMS_LEN < mRxBuffer.length) {
                    LogUtil.e(mRxBuffer.toString() + "==数据接收完毕2=超过需要重新发送=")
                    txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                } else if (Constant.RX_PARAMS_LEN == mRxBuffer.length) {
                    // handleRxParams has already advanced mPageIndex, so the check and the next
                    // address use the page after the ones just stored.
                    handleRxParams(device, mRxBuffer.toString())

                    if (mPageIndex >= Constant.RX_PAGE_CNT) {
                        handleLive(liveDelayMs)
                    } else {
                        txAutoSend(
                            ERxType.SINGLE_PARAMS,
                            Constant.TX_PARAMS + String.format("%04x", mPageIndex * 32) + "ca"
                        )
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * The cast throws if the device is null or not a BleRssiDevice. When filtering, the device
     * gets a brightness-50 command and its reply is dropped instead of being reported.
     */
    private fun isSendLightTest(device: BleDevice?, hexData: String) {
        val rssiDevice = device as BleRssiDevice
        if (isLightTest && !rssiDevice.isLightTest) {
            LogUtil.e("过滤")
            val data = Constant.TX_LIGHT_TEST + intToHex(50) + "ca"
            bleUtil.deviceDataSend(rssiDevice, ByteUtils.hexStr2Bytes(data))
            mRxBuffer.setLength(0)
        } else {
            LogUtil.e("不过滤")
            handleGroupResult(rssiDevice, hexData)
        }
    }

    /**
     * Maps an exact reply string to a callback; a reply that matches no constant is ignored. Maker
     * results also go to iSlSettingRxResult.
     */
    private fun handleResult(data: String) {
        when (data) {
            Constant.RX_SUCCESS -> {
                iSlParamsRxResult?.onSuccess()
            }
            Constant.RX_FAILURE -> {
                iSlParamsRxResult?.onFailure()
            }
            Constant.RX_OVER_RANGE -> {
                iSlParamsRxResult?.onOverRange()
            }
            Constant.RX_PWD_ERROR -> {
                iSlParamsRxResult?.onPwdError()
            }
            Constant.RX_CHANGE_PWD_SUCCESS -> {
                iSlParamsRxResult?.onChangePwdSuccess()
            }
            Constant.RX_CHANGE_PWD_FAILURE -> {
                iSlParamsRxResult?.onChangePwdFailure()
            }
            Constant.RX_SET_MAKER_SUCCESS -> {
                iSlParamsRxResult?.onSetMakerSuccess()
                iSlSettingRxResult?.onSetMakerSuccess()
            }
            Constant.RX_SET_MAKER_FAILURE -> {
                iSlParamsRxResult?.onSetMakerFailure()
                iSlSettingRxResult?.onSetMakerFailure()
            }
            Constant.RX_LIGHT_SUCCESS -> {
                iSlParamsRxResult?.onLightSuccess()
            }
            Constant.RX_LIGHT_FAILURE -> {
                iSlParamsRxResult?.onLightFailure()
            }
            Constant.RX_SLEEP_SUCCESS -> {
                iSlParamsRxResult?.onSleepSuccess()
            }
            Constant.RX_SLEEP_FAILURE -> {
                iSlParamsRxResult?.onSleepFailure()
            }
        }
    }

    private fun handleGroupResult(bleDevice: BleRssiDevice, value: String) {
        // The device is flagged as deliberately disconnected before every link is dropped. The
        // reply goes out on the EventBus, and the next device in the list is then connected.
        bleDevice.isActiveDisconnected = true
        EventBus.getDefault().post(GroupResultEvent(bleDevice, value))

        // 清理蓝牙缓存
        bleUtil.devDisconnectAll(true)

        // 增加索引
        bleUtil.lastConnect.deviceIndex += 1

        groupDeviceConnect(bleUtil.lastConnect.deviceIndex)
    }

    /**
     * Moves through lastConnect.groupValueList from deviceIndex, where a negative value means 0.
     * It picks the first entry marked isSend, skipping entries already marked SUCCESS when
     * isSuccessFilter is on, and finishes when the index is past the end or nothing qualifies.
     * With size 3, index 1, entry 1 not sendable and entry 2 sendable, index becomes 2.
     */
    fun groupDeviceConnect(deviceIndex: Int) {
        val groupValueList = bleUtil.lastConnect.groupValueList
        // 群组遍历完成，退出
        if (deviceIndex >= groupValueList.size) {
            EventBus.getDefault().post(GroupFinishEvent())
            return
        }

        val start = if (deviceIndex <= -1) 0 else deviceIndex
        val end = groupValueList.size
        var device: BleRssiDevice? = null
        var index = start
        for (i in start until end) {
            // 不选同步成功的设备
            if (bleUtil.lastConnect.isSuccessFilter) {
                if (groupValueList[i].result == EGroupResult.SUCCESS.key) {
                    continue
                }
            }

            // 可发送的设备
            val sending = groupValueList[i].isSend
            if (sending) {
                device = groupValueList[i].bleRssiDevice
                index = i
                break
            }
        }

        // 更新用于记忆发送设备的索引
        bleUtil.lastConnect.deviceIndex = index

        // 无设备可发送，群组发送完毕，退出
        if (device == null) {
            EventBus.getDefault().post(GroupFinishEvent())
            return
        }

        // An rssi of 0 connects through BleUtil by BLE name; any other value connects to the
        // device object directly.
        if (device.rssi == 0) {
            val bleName = device.bleName
            bleUtil.preGroupConnectByBleName(bleName)
        } else {
            bleUtil.devConnect(device)
        }
    }

    /**
     * Walks the keys in ascending order and replaces each value with the slice of data at that
     * offset with the old value's width, e.g. key 22 holding "0003" takes data[22, 26). Data must
     * reach the end of the last field, or substring throws.
     */
    fun fillParamsArr(data: String): SparseArray<String> {
        val size = mParamsArray.size()
        for (i in 0 until size) {
            val offset = mParamsArray.keyAt(i)
            val oldValue = mParamsArray.valueAt(i)
            val end = offset + oldValue.length
            val s = data.substring(offset, end)
            mParamsArray.setValueAt(i, s)
        }
        return mParamsArray
    }

    fun handleEepromInfo(): String {
        // Joins the values by position with a newline after each, except at position
        // Constant.RX_PAGE_CNT. After prepareSlTx keys 0 to RX_PAGE_CNT are all present, so those
        // positions equal their keys.
        val sb = StringBuffer()
        val count = mEepomArray.size()
        for (i in 0 until count) {
            if (i == Constant.RX_PAGE_CNT) {
                sb.append(mEepomArray.valueAt(i))
            } else {
                sb.append(mEepomArray.valueAt(i))
                sb.append("\n")
            }
        }
        return sb.toString()
    }

    private fun isContainAddress(bleAddress: String, groupValueList: ArrayList<GroupValue>): Boolean {
        for (i in groupValueList) {
            if (i.bleRssiDevice.bleAddress == bleAddress) {
                return true
            }
        }

        return false
    }

    fun getGroupName(groupId: Long): String {
        // Linear scan by group id; returns "" when no group matches.
        val ite = groupMap.iterator()
        while (ite.hasNext()) {
            val map = ite.next()
            val groupKey = map.value.groupKey
            if (groupKey.id == groupId) {
                return groupKey.name
            }
        }
        return ""
    }

    // 读取群组
    fun readGroupMap(context: Context): Boolean {
        // Merges the stored map into groupMap, overwriting entries with the same key and keeping
        // the rest; false when nothing was stored.
        SpDataUtil.getHashMapData(
            context, SpDataUtil.SECTION_BLE_GROUP,
            "key_group", GroupInfo::class.java
        )?.let {
            groupMap.putAll(it)
            return true
        }

        return false
    }

    fun addGroupValueList(
        context: Context,
        groupId: Long,
        tGroupValueList: ArrayList<GroupValue>
    ): Boolean {
        // Adds only devices whose BLE name, ignoring case, is not yet in the group. The check runs
        // against the growing list, so a name repeated in tGroupValueList is added once. It
        // returns false when the id is unknown or saving fails.
        val ite = groupMap.iterator()
        while (ite.hasNext()) {
            val map = ite.next()
            val groupKey = map.value.groupKey
            val groupValueList = map.value.groupValueList
            if (groupKey.id == groupId) {
                for (i in tGroupValueList.indices) {
                    val name = tGroupValueList[i].bleRssiDevice.bleName
                    if (!isContainBleName(name, groupValueList)) {
                        groupValueList.add(tGroupValueList[i])
                    }
                }

                if (SpDataUtil.putHashMapData(
                        context, SpDataUtil.SECTION_BLE_GROUP, "key_group",
                        groupMap
                    )
                ) {
                    return true
                }
            }
        }

        return false
    }

    private fun isContainBleAddress(
        bleAddress: String,
        groupValueList: ArrayList<GroupValue>
    ): Boolean {
        for (i in groupValueList) {
            if (i.bleRssiDevice.bleAddress == bleAddress) {
                return true
            }
        }
        return false
    }

    private fun isContainBleName(bleName: String, groupValueList: ArrayList<GroupValue>): Boolean {
        for (i in groupValueList) {
            if (i.bleRssiDevice.bleName.equals(bleName, true)) {
                return true
            }
        }
        return false
    }

    fun addGroupKey(context: Context, groupName: String, groupType: Int): Long {
        // The creation time in milliseconds serves as both the id and the map key. On a failed
        // save it returns 0, but the group stays in the in-memory map.
        val listId = System.currentTimeMillis()
        val groupKey = GroupKey(listId, groupType, groupName)
        val groupInfo = GroupInfo(groupKey, arrayListOf())
        groupMap[listId.toString()] = groupInfo
        return if (SpDataUtil.putHashMapData(
                context,
                SpDataUtil.SECTION_BLE_GROUP,
                "key_group",
                groupMap
            )
        ) {
            listId
        } else {
            0
        }
    }

    // 移除组中的设备
    fun deleteGroupValueList(groupId: String, groupValueList: ArrayList<GroupValue>): Boolean {
        // groupId is parsed as a Long, so non-numeric text throws; removeAll matches entries by
        // GroupValue equality.
        val ite = groupMap.iterator()

        while (ite.hasNext()) {
            val map = ite.next()
            if (map.value.groupKey.id == groupId.toLong()) {
                map.value.groupValueList.removeAll(groupValueList)

                if (SpDataUtil.putHashMapData(
                        context, SpDataUtil.SECTION_BLE_GROUP, "key_group",
                        groupMap
                    )
                ) {
                    return true
                }
            }
        }

        return false
    }

    // 移除组
    fun deleteGroupKey(groupKey: GroupKey): Boolean {
        // Matches the group by GroupKey equality, removes it from the map and saves the map; true
        // only once the save succeeds.
        val ite = groupMap.iterator()
        while (ite.hasNext()) {
            val map = ite.next()
            if (groupKey == map.value.groupKey) {
                groupMap.remove(map.key)
                if (SpDataUtil.putHashMapData(
                        context, SpDataUtil.SECTION_BLE_GROUP, "key_group",
                        groupMap
                    )
                ) {
                    return true
                }
            }
        }

        return false
    }

}
