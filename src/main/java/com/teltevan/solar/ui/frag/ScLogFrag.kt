/*
 * Charts a device's stored log history inside a WebView. Callbacks arrive through the RxCallback
 * registered on the Callbacks singleton and are moved to the UI thread. A run-days message fills
 * two day labels and empties every series buffer. Each later log page is parsed at fixed hex
 * offsets, adding one comma-terminated value to each series whose offset the page reaches. Once
 * the page with index 115 has been parsed, chartToJs turns every buffer into JSON and calls one
 * JavaScript function per chart in the asset HTML page. The run-days message must arrive before
 * the pages, because only it resets the buffers.
 */
package com.teltevan.solar.ui.frag

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.widget.Toast

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils

import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.callback.Callbacks
import com.teltevan.solar.callback.RxCallback
import com.teltevan.solar.enums.EDigitPlace
import com.teltevan.solar.utils.ScUtil
import com.teltevan.solar.utils.Util

import kotlinx.android.synthetic.main.frag_sc_log.view.*

import org.json.JSONObject

/**
 * Holds one StringBuffer per chart series. The buffers are shared state: setLog fills them,
 * initChart clears them and the *ChartToJs methods read them, all on the UI thread.
 */
class ScLogFrag : BaseFrag() {
    private val coUtil = ScUtil.instance()
    /**
     * Each series buffer grows as "v1,v2,...,vn," with a trailing comma after every value and one
     * value per parsed page. An invalid field adds "0", so positions across series stay in step
     * for pages that reach every field.
     */
    private val mFirBatVolMax = StringBuffer()
    private val mFirBatVolMin = StringBuffer()
    private val mDayDur = StringBuffer()
    private val mNightDur = StringBuffer()
    private val mLightDur = StringBuffer()

    private val mOuterTempMax = StringBuffer()
    private val mOuterTempMin = StringBuffer()
    private val mInnerTempMax = StringBuffer()
    private val mInnerTempMin = StringBuffer()

    private val mLoadVolMax = StringBuffer()
    private val mPvVolMax = StringBuffer()
    private val mPvVolMin = StringBuffer()

    private val mDayCharge = StringBuffer()
    private val mDayDischarge = StringBuffer()

    /**
     * Alarm series store, per page, either 0 or the bit position plus one; hwAlarm3 holds "4" on
     * pages where character 3 of the binary string is '1'.
     */
    private val mHwAlarm0 = StringBuffer()
    private val mHwAlarm1 = StringBuffer()
    private val mHwAlarm2 = StringBuffer()
    private val mHwAlarm3 = StringBuffer()
    private val mHwAlarm4 = StringBuffer()
    private val mHwAlarm5 = StringBuffer()
    private val mHwAlarm6 = StringBuffer()

    private val mAlarm0 = StringBuffer()
    private val mAlarm1 = StringBuffer()
    private val mAlarm2 = StringBuffer()
    private val mAlarm3 = StringBuffer()
    private val mAlarm4 = StringBuffer()
    private val mAlarm5 = StringBuffer()
    private val mAlarm6 = StringBuffer()

    // 解析日志
    private var rxCallback: RxCallback = object : RxCallback() {

        // Posted to the UI thread with ThreadUtils.ui because it writes TextViews. Clearing the
        // buffers here starts a new accumulation cycle for the pages that follow.
        override fun onRunDays(device: BleDevice?, data: String) {
            ThreadUtils.ui {
                setRunDays(data)
                initChart()
            }
        }

        // setLog runs before the index check, so the page with index 115 is itself included in the
        // charts. Pages with any other index only accumulate, and the buffers keep growing until
        // the next run-days message.
        override fun onLog(device: BleDevice?, data: String, pageIndex: Int) {
            ThreadUtils.ui {
                setLog(data)
                when (pageIndex) {
                    115 -> { // 页码为 115 时绘制图表
                        chartToJs()
                    }
                }
            }
        }
    }

    override fun onSubLayout(): Int = R.layout.frag_sc_log

    override fun onSubListener() {
        // The fragment receives log data only while this reference is set; onSubDestroy clears it
        // again.
        Callbacks.instance().rxLogCallback = rxCallback

        // 图表解析
        requireView().webView.setVerticalScrollbarOverlay(true)
        // JavaScript must be enabled both for the page's own script and for the "javascript:" URLs
        // that chartToJs loads.
        requireView().webView.settings.javaScriptEnabled = true
        requireView().webView.loadUrl("file:///android_asset/html/echarts_co.html")
        // Exposes JsInterface to the page as the global AndroidWebView object, so page script can
        // call AndroidWebView.showInfoFromJs(text) to show a Toast.
        requireView().webView.addJavascriptInterface(JsInterface(context), "AndroidWebView")
        requireView().webView.webChromeClient = WebChromeClient()
    }

    override fun onSubData() {

    }

    override fun onSubDestroy() {
        // Unregisters so the singleton stops delivering pages to a fragment whose handlers call
        // requireView.
        Callbacks.instance().rxLogCallback = null
    }

    /**
     * Empties all 28 series buffers without reallocating them. This is the only reset, and
     * chartToJs does not call it, so the same data is sent again if another page 115 arrives
     * before a new run-days message.
     */
    private fun initChart() {
        mFirBatVolMax.setLength(0)
        mFirBatVolMin.setLength(0)
        mDayDur.setLength(0)
        mNightDur.setLength(0)
        mLightDur.setLength(0)

        mOuterTempMax.setLength(0)
        mOuterTempMin.setLength(0)
        mInnerTempMax.setLength(0)
        mInnerTempMin.setLength(0)

        mLoadVolMax.setLength(0)
        mPvVolMax.setLength(0)
        mPvVolMin.setLength(0)

        mDayCharge.setLength(0)
        mDayDischarge.setLength(0)

        mHwAlarm0.setLength(0)
        mHwAlarm1.setLength(0)
        mHwAlarm2.setLength(0)
        mHwAlarm3.setLength(0)
        mHwAlarm4.setLength(0)
        mHwAlarm5.setLength(0)
        mHwAlarm6.setLength(0)

        mAlarm0.setLength(0)
        mAlarm1.setLength(0)
        mAlarm2.setLength(0)
        mAlarm3.setLength(0)
        mAlarm4.setLength(0)
        mAlarm5.setLength(0)
        mAlarm6.setLength(0)
    }

    // 设置运行天数
    private fun setRunDays(data: String) {
        // Reads a two-byte total day count at hex offset 0 and a one-byte current day at offset 4.
        // The loop step keeps the index aligned to those field starts and skips every other byte.
        var start: Int
        var end: Int
        var temp: String
        var i = 0

        while (i < data.length) {
            var twoByteField = false

            when (i) {
                0 -> {
                    start = i
                    end = start + 4
                    temp = data.substring(start, end)
                    // An invalid field shows "1" instead of leaving the previous text.
                    if (!coUtil.isValidData(temp)) {
                        requireView().tvTotalDay.text = "1"
                    } else {
                        // The total is shown one higher than the stored count, so a parsed value
                        // of 9 from "0009" displays as 10.
                        requireView().tvTotalDay.text = (ByteUtils.hexToInt(temp) + 1).toString()
                    }
                    twoByteField = true
                }

                4 -> {
                    start = i
                    end = start + 2
                    temp = data.substring(start, end)
                    if (!coUtil.isValidData(temp)) {
                        requireView().tvCurrentDay.text = "1"
                    } else {
                        // The stored byte is reduced by 15 before display. "1E" (30) shows as 15,
                        // and a stored value below 15 shows as a negative number.
                        requireView().tvCurrentDay.text = (ByteUtils.hexToInt(temp) - 15).toString()
                    }
                }
            }
            // Advancing by 4 after the two-byte field makes the next pass land exactly on offset
            // 4. Data must hold at least six characters: a string ending inside a field makes
            // substring throw, while one of exactly four leaves the current-day label unchanged.
            if (twoByteField) {
                i += 4
            } else {
                i += 2
            }
        }
    }

    // 解析日志内容
    private fun setLog(data: String) {
        // Parses one log page by hex character offset and appends one value per field to the
        // matching buffer. Offsets 0 to 14 are single bytes handled by the first when. Every other
        // offset falls through to the second when, which reads two-byte fields at 20, 24, 38 and
        // 50 and single bytes at 28 to 34. It skips unread bytes such as 16, 18, 36 and 40 to 48
        // two characters at a time.
        var start: Int
        var end: Int
        var temp: String
        var tempBinary: CharArray
        var i = 0

        // Every step is 2 or 4, so i visits only even offsets and a two-byte field consumes both
        // of its bytes. Changing a step would shift every later offset so that its case no longer
        // matches.
        while (i < data.length) {
            var oneByteField = true

            when (i) {
                0 -> {
                    start = i
                    end = start + 2
                    temp = data.substring(start, end)
                    // Only characters 0 to 6 of the eight-character binary string are recorded;
                    // the eighth has no series. For "01000000", mHwAlarm1 gets "2," and the other
                    // six get "0,".
                    tempBinary = coUtil.hexToBinary(temp, 8)

                    for (index in tempBinary.indices) {
                        when (index) {
                            0 -> mHwAlarm0.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            1 -> mHwAlarm1.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            2 -> mHwAlarm2.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            3 -> mHwAlarm3.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            4 -> mHwAlarm4.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            5 -> mHwAlarm5.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            6 -> mHwAlarm6.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                        }
                    }
                }
                2 -> {
                    start = i
                    end = start + 2
                    temp = data.substring(start, end)
                    // Uses the same bit layout as offset 0 but writes to the mAlarm series instead
                    // of mHwAlarm.
                    tempBinary = coUtil.hexToBinary(temp, 8)

                    for (index in tempBinary.indices) {
                        when (index) {
                            0 -> mAlarm0.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            1 -> mAlarm1.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            2 -> mAlarm2.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            3 -> mAlarm3.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            4 -> mAlarm4.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            5 -> mAlarm5.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                            6 -> mAlarm6.append(if (tempBinary[index] == '1') (index + 1).toString() else "0").append(",")
                        }
                    }
                }
                4 -> {
                    start = i
                    end = start + 2
                    temp = data.substring(start, end)
                    if (!coUtil.isValidData(temp)) {
                        mDayDur.append("0").append(",")
                    } else {
                        // hexToHour formats the byte for the duration series, and invalid bytes
                        // add "0".
                        mDayDur.append(coUtil.hexToHour(temp)).append(",")
                    }
                }
                6 -> {
                    start = i
                    end = start + 2
                    temp = data.substring(start, end)
                    if (!coUtil.isValidData(temp)) {
                        mNightDur.append("0").append(",")
                    } else {
                        mNightDur.append(coUtil.hexToHour(temp)).append(",")
                    }
                }
                8 -> {
                    start = i
                    end = start + 2
                    temp = data.substring(start, end)
                    if (!coUtil.isValidData(temp)) {
                        mLightDur.append("0").append(",")
                    } else {
                        mLightDur.append(coUtil.hexToHour(temp)).append(",")
                    }
                }
                10 -> {
                    start = i
                    end = start + 2
                    temp = data.substring(start, end)
                    if (!coUtil.isValidData(temp)) {
                        mLoadVolMax.append("0").append(",")
                    } else {
                        // hexStr2Bytes yields a Kotlin Byte, which is signed, so a byte of 0xFF is
                        // appended as -1 and 0x80 as -128.
                        mLoadVolMax.append("" + ByteUtils.hexStr2Bytes(temp)[0]).append(",")
                    }
                }
                12 -> {
                    start = i
                    end = start + 2
                    temp = data.substring(start, end)
                    if (!coUtil.isValidData(temp)) {
                        mPvVolMax.append("0").append(",")
                    } else {
                        mPvVolMax.append("" + ByteUtils.hexStr2Bytes(temp)[0]).append(",")
                    }
                }
                14 -> {
                    start = i
                    end = start + 2
                    temp = data.substring(start, end)
                    if (!coUtil.isValidData(temp)) {
                        mPvVolMin.append("0").append(",")
                    } else {
                        mPvVolMin.append("" + ByteUtils.hexStr2Bytes(temp)[0]).append(",")
                    }
                }
                else -> oneByteField = false
            }

            // oneByteField is false only when the first when matched no offset, so each index is
            // handled by exactly one of the two when blocks.
            if (oneByteField) {
                i += 2
            } else {
                when (i) {
                    20 -> {
                        start = i
                        end = start + 4
                        temp = data.substring(start, end)
                        if (!coUtil.isValidData(temp)) {
                            mDayCharge.append("0").append(",")
                        } else {
                            // The two-byte charge value goes through hexToDigit with
                            // EDigitPlace.ONE, while the battery fields at 38 and 50 use
                            // EDigitPlace.TWO.
                            mDayCharge.append(coUtil.hexToDigit(temp, EDigitPlace.ONE)).append(",")
                        }

                        i += 4
                    }

                    24 -> {
                        start = i
                        end = start + 4
                        temp = data.substring(start, end)
                        if (!coUtil.isValidData(temp)) {
                            mDayDischarge.append("0").append(",")
                        } else {
                            mDayDischarge.append(coUtil.hexToDigit(temp, EDigitPlace.ONE)).append(",")
                        }

                        i += 4
                    }

                    28 -> {
                        start = i
                        end = start + 2
                        temp = data.substring(start, end)
                        if (!coUtil.isValidData(temp)) {
                            mOuterTempMax.append("0").append(",")
                        } else {
                            // Temperatures use the same signed-byte conversion as offsets 10 to
                            // 14, so bytes above 0x7F come out negative.
                            mOuterTempMax.append("" + ByteUtils.hexStr2Bytes(temp)[0]).append(",")
                        }

                        i += 2
                    }

                    30 -> {
                        start = i
                        end = start + 2
                        temp = data.substring(start, end)
                        if (!coUtil.isValidData(temp)) {
                            mOuterTempMin.append("0").append(",")
                        } else {
                            mOuterTempMin.append("" + ByteUtils.hexStr2Bytes(temp)[0]).append(",")
                        }

                        i += 2
                    }

                    32 -> {
                        start = i
                        end = start + 2
                        temp = data.substring(start, end)
                        if (!coUtil.isValidData(temp)) {
                            mInnerTempMax.append("0").append(",")
                        } else {
                            mInnerTempMax.append("" + ByteUtils.hexStr2Bytes(temp)[0]).append(",")
                        }

                        i += 2
                    }

                    34 -> {
                        start = i
                        end = start + 2
                        temp = data.substring(start, end)
                        if (!coUtil.isValidData(temp)) {
                            mInnerTempMin.append("0").append(",")
                        } else {
                            mInnerTempMin.append("" + ByteUtils.hexStr2Bytes(temp)[0]).append(",")
                        }

                        i += 2
                    }

                    // Battery max at 38 and min at 50 are the last fields read. A page needs at
                    // least 54 characters for both to be appended, and one ending inside either
                    // field makes substring throw.
                    38 -> {
                        start = i
                        end = start + 4
                        temp = data.substring(start, end)
                        if (!coUtil.isValidData(temp)) {
                            mFirBatVolMax.append("0").append(",")
                        } else {
                            mFirBatVolMax.append(coUtil.hexToDigit(temp, EDigitPlace.TWO)).append(",")
                        }

                        i += 4
                    }

                    50 -> {
                        start = i
                        end = start + 4
                        temp = data.substring(start, end)
                        if (!coUtil.isValidData(temp)) {
                            mFirBatVolMin.append("0").append(",")
                        } else {
                            mFirBatVolMin.append(coUtil.hexToDigit(temp, EDigitPlace.TWO)).append(",")
                        }

                        i += 4
                    }

                    else -> i += 2
                }
            }
        }
    }

    // 动态html通信。原理，调用webView.loadUrl("javascript:调用echarts_co.html中定义的js函数名(参数1, 参数2...)")
    private fun chartToJs() {
        // The language string from Util.getCurLang is passed unchanged as the second argument of
        // every chart function.
        val lang = Util.getCurLang(context)

        // Each call is independent and issues its own loadUrl, one per chart function in the page.
        batVolChartToJs(lang)
        durChartToJs(lang)
        tempChartToJs(lang)

        pvChartToJs(lang)

        chargeChartToJs(lang)

        hwAlarmChartToJs(lang)

        alarmChartToJs(lang)
    }

    fun batVolChartToJs(lang: String) {
        val json = JSONObject()
        try {
            json.put("firBatVolMax", mFirBatVolMax.toString())
            json.put("firBatVolMin", mFirBatVolMin.toString())
        } catch (e: Exception) {
        }

        // The JSON text is placed unescaped inside a single-quoted JavaScript literal, so
        // batVolChart receives a string such as
        // '{"firBatVolMax":"12.5,12.6,","firBatVolMin":"11.9,12.0,"}'. No value may contain a
        // single quote or backslash.
        requireView().webView.loadUrl("javascript:batVolChart('" + json + "', '" + lang + "')")
    }

    fun durChartToJs(lang: String) {
        val json = JSONObject()
        try {
            json.put("dayDur", mDayDur.toString())
            json.put("nightDur", mNightDur.toString())
            json.put("lightDur", mLightDur.toString())
        } catch (e: Exception) {
        }

        // Follows the same pattern as batVolChartToJs: the three duration buffers go out as JSON
        // string values, each still ending with its trailing comma.
        requireView().webView.loadUrl("javascript:durChart('" + json + "', '" + lang + "')")
    }

    fun tempChartToJs(lang: String) {
        val json = JSONObject()
        try {
            json.put("outerTempMax", mOuterTempMax.toString())
            json.put("outerTempMin", mOuterTempMin.toString())
            json.put("innerTempMax", mInnerTempMax.toString())
            json.put("innerTempMin", mInnerTempMin.toString())
        } catch (e: Exception) {
        }

        // Sends the outer and inner maximum and minimum temperature series together in one call to
        // tempChart.
        requireView().webView.loadUrl("javascript:tempChart('" + json + "', '" + lang + "')")
    }

    fun pvChartToJs(lang: String) {
        val json = JSONObject()
        try {
            json.put("loadVolMax", mLoadVolMax.toString())
            json.put("pvVolMax", mPvVolMax.toString())
            json.put("pvVolMin", mPvVolMin.toString())
        } catch (e: Exception) {
        }

        // Sends the load voltage and both PV voltage series, all built from signed single bytes.
        requireView().webView.loadUrl("javascript:pvChart('" + json + "', '" + lang + "')")
    }

    private fun chargeChartToJs(lang: String) {
        val json = JSONObject()
        try {
            json.put("dayCharge", mDayCharge.toString())
            json.put("dayDischarge", mDayDischarge.toString())
        } catch (e: Exception) {
        }

        // Sends the daily charge and discharge series, both built from two-byte fields.
        requireView().webView.loadUrl("javascript:chargeChart('" + json + "', '" + lang + "')")
    }

    /**
     * Sends all seven hwAlarm buffers under the keys hwAlarm0 to hwAlarm6; each entry is 0 or its
     * bit position plus one.
     */
    fun hwAlarmChartToJs(lang: String) {
        val json = JSONObject()
        try {
            json.put("hwAlarm0", mHwAlarm0.toString())
            json.put("hwAlarm1", mHwAlarm1.toString())
            json.put("hwAlarm2", mHwAlarm2.toString())
            json.put("hwAlarm3", mHwAlarm3.toString())
            json.put("hwAlarm4", mHwAlarm4.toString())
            json.put("hwAlarm5", mHwAlarm5.toString())
            json.put("hwAlarm6", mHwAlarm6.toString())
        } catch (e: Exception) {
        }

        requireView().webView.loadUrl("javascript:hwAlarmChart('" + json + "', '" + lang + "')")
    }

    /**
     * Sends the seven mAlarm buffers the same way, built from the byte at offset 2 instead of
     * offset 0.
     */
    fun alarmChartToJs(lang: String) {
        val json = JSONObject()
        try {
            json.put("alarm0", mAlarm0.toString())
            json.put("alarm1", mAlarm1.toString())
            json.put("alarm2", mAlarm2.toString())
            json.put("alarm3", mAlarm3.toString())
            json.put("alarm4", mAlarm4.toString())
            json.put("alarm5", mAlarm5.toString())
            json.put("alarm6", mAlarm6.toString())
        } catch (e: Exception) {
        }

        requireView().webView.loadUrl("javascript:alarmChart('" + json + "', '" + lang + "')")
    }

    /**
     * Bridge object registered under the name AndroidWebView; each call from page script shows its
     * text as a short Toast.
     */
    private class JsInterface(private val mContext: Context) {
        /**
         * This annotation is what makes showInfoFromJs callable from page JavaScript; methods
         * without it are not exposed on current Android versions.
         */
        @JavascriptInterface
        fun showInfoFromJs(name: String) { // 该参数是从html，js获得到的
            Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show()
        }
    }
}
