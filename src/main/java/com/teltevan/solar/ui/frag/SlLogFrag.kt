/*
 * Shows a device's run-day counters and charts of its stored log in a WebView page. The BLE layer
 * delivers data through the RxCallback registered in Callbacks. A run-days reply fills the two day
 * counters and empties every series buffer. Each log page then goes through setLog, which appends
 * one comma-terminated value per field to its buffer. When the page with index 115 arrives,
 * chartToJs wraps the buffers in JSON and calls the chart functions of the loaded echarts.html
 * page. The buffers are shared state, so the run-days reply must arrive before the log pages of a
 * read, or older values stay at the front of each series.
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
import com.teltevan.solar.utils.SlUtil
import com.teltevan.solar.utils.Util

import kotlinx.android.synthetic.main.frag_sl_log.*

import org.json.JSONObject

/**
 * Fragment that owns the chart WebView and the text buffers feeding it; it only receives data
 * while its callback is registered between onSubListener and onSubDestroy.
 */
class SlLogFrag : BaseFrag() {
    private val pvUtil = SlUtil.instance()
    /**
     * Each of the 28 buffers holds one chart series as text such as "12.5,0,13.1,", with one entry
     * and a comma per log page. Every recognised field appends exactly one entry, even an invalid
     * one, so all series stay the same length and entry n of each series refers to the same page.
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
     * Each hwAlarm and alarm buffer follows one bit of a status byte: the entry is the bit
     * position plus one when the bit is set and 0 when it is clear, so hwAlarm3 receives "4," or
     * "0,".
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

    /**
     * Nullable so it can be handed to Callbacks and cleared there; only onRunDays and onLog are
     * overridden, so other replies reach this screen as the base class handles them.
     */
    private var rxCallback: RxCallback? = object : RxCallback() {
        override fun onRunDays(device: BleDevice?, data: String) {
            // Views and buffers are touched only inside ThreadUtils.ui, so parsing and chart
            // pushes follow the order in which replies are posted.
            ThreadUtils.ui {
                setRunDays(data)
                // Clearing after the counters makes this reply the start of a fresh log read;
                // without it each read would append to the previous read's series.
                initChart()
            }
        }

        override fun onLog(device: BleDevice?, data: String, pageIndex: Int) {
            ThreadUtils.ui {
                // Every page is parsed, page 115 included, so the last page is already in the
                // buffers when chartToJs sends them.
                setLog(data)
                // 最后一页日志收到后刷新图表
                if (pageIndex == 115) {
                    chartToJs()
                }
            }
        }
    }

    override fun onSubLayout(): Int {
        return R.layout.frag_sl_log
    }

    /**
     * Wires the screen: it registers the log callback and prepares the WebView whose page defines
     * the chart functions called by the *ChartToJs methods.
     */
    override fun onSubListener() {
        // 保存接收回调
        Callbacks.instance().rxLogCallback = rxCallback

        webView.setVerticalScrollbarOverlay(true)
        val settings = webView.settings
        // 使能JS交互
        settings.javaScriptEnabled = true
        // 加载图表页面
        webView.loadUrl("file:///android_asset/html/echarts.html")
        // 给网页的JS代码中让window的属性‘AndroidWebView’指向本地代码中的JsInterface实例，这样就可以在网页中通过这个window.AndroidWebView来调用自己写的本地代码
        webView.addJavascriptInterface(
            JsInterface(
                requireContext()
            ), "AndroidWebView"
        )
        webView.webChromeClient = WebChromeClient()
    }

    override fun onSubData() {
    }

    /**
     * Unregistering stops later BLE replies from reaching this fragment's views after they are
     * gone.
     */
    override fun onSubDestroy() {
        // 清除接收回调
        Callbacks.instance().rxLogCallback = null
    }

    /**
     * Empties all 28 series buffers in place; the buffers are vals, so they are reset with
     * setLength(0) rather than replaced.
     */
    internal fun initChart() {
        if (mFirBatVolMax.isNotEmpty()) {
            mFirBatVolMax.setLength(0)
        }
        if (mFirBatVolMin.isNotEmpty()) {
            mFirBatVolMin.setLength(0)
        }
        if (mDayDur.isNotEmpty()) {
            mDayDur.setLength(0)
        }
        if (mNightDur.isNotEmpty()) {
            mNightDur.setLength(0)
        }
        if (mLightDur.isNotEmpty()) {
            mLightDur.setLength(0)
        }
        if (mOuterTempMax.isNotEmpty()) {
            mOuterTempMax.setLength(0)
        }
        if (mOuterTempMin.isNotEmpty()) {
            mOuterTempMin.setLength(0)
        }
        if (mInnerTempMax.isNotEmpty()) {
            mInnerTempMax.setLength(0)
        }
        if (mInnerTempMin.isNotEmpty()) {
            mInnerTempMin.setLength(0)
        }
        if (mLoadVolMax.isNotEmpty()) {
            mLoadVolMax.setLength(0)
        }
        if (mPvVolMax.isNotEmpty()) {
            mPvVolMax.setLength(0)
        }
        if (mPvVolMin.isNotEmpty()) {
            mPvVolMin.setLength(0)
        }
        if (mDayCharge.isNotEmpty()) {
            mDayCharge.setLength(0)
        }
        if (mDayDischarge.isNotEmpty()) {
            mDayDischarge.setLength(0)
        }
        if (mHwAlarm0.isNotEmpty()) {
            mHwAlarm0.setLength(0)
        }
        if (mHwAlarm1.isNotEmpty()) {
            mHwAlarm1.setLength(0)
        }
        if (mHwAlarm2.isNotEmpty()) {
            mHwAlarm2.setLength(0)
        }
        if (mHwAlarm3.isNotEmpty()) {
            mHwAlarm3.setLength(0)
        }
        if (mHwAlarm4.isNotEmpty()) {
            mHwAlarm4.setLength(0)
        }
        if (mHwAlarm5.isNotEmpty()) {
            mHwAlarm5.setLength(0)
        }
        if (mHwAlarm6.isNotEmpty()) {
            mHwAlarm6.setLength(0)
        }
        if (mAlarm0.isNotEmpty()) {
            mAlarm0.setLength(0)
        }
        if (mAlarm1.isNotEmpty()) {
            mAlarm1.setLength(0)
        }
        if (mAlarm2.isNotEmpty()) {
            mAlarm2.setLength(0)
        }
        if (mAlarm3.isNotEmpty()) {
            mAlarm3.setLength(0)
        }
        if (mAlarm4.isNotEmpty()) {
            mAlarm4.setLength(0)
        }
        if (mAlarm5.isNotEmpty()) {
            mAlarm5.setLength(0)
        }
        if (mAlarm6.isNotEmpty()) {
            mAlarm6.setLength(0)
        }
    }

    /**
     * Reads a hex reply: chars 0–3 hold the total day count and chars 4–5 the current day count. A
     * field rejected by isValidData shows "1".
     */
    internal fun setRunDays(data: String) {
        var i = 0
        while (i < data.length) {
            when (i) {
                0 -> {
                    // 总运行天数
                    val day = data.substring(i, i + 4)
                    if (!pvUtil.isValidData(day)) {
                        tvTotalDay.text = "1"
                    } else {
                        // One is added to the parsed value, so if hexToInt reads the field as 41,
                        // the view shows 42.
                        tvTotalDay.text = (ByteUtils.hexToInt(day) + 1).toString()
                    }
                    i += 4
                }
                4 -> {
                    // 当前运行天数
                    val day = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(day)) {
                        tvCurrentDay.text = "1"
                    } else {
                        // Fifteen is subtracted, so if hexToInt reads the field as 20, the view
                        // shows 5.
                        tvCurrentDay.text =
                            (ByteUtils.hexToInt(day) - 15).toString()
                    }
                    i += 2
                }
                else -> {
                    // Anything after the first six chars is stepped over two chars at a time and
                    // ignored.
                    i += 2
                }
            }
        }
    }

    /**
     * Parses one log page of hex chars by offset. The loop step is always 2 or 4 and every handled
     * offset is even, so i lands exactly on each field start: 0, 2, 4 … 14, then 20 and 24 (4
     * wide), 28–34, then 38 and 50 (4 wide). A page that ends inside a field makes substring
     * throw.
     */
    internal fun setLog(data: String) {
        var i = 0
        while (i < data.length) {
            when (i) {
                0 -> {
                    // 系统报警1
                    val binary = data.substring(i, i + 2)
                    // The byte is expanded into a string of '0'/'1' chars; only positions 0–6 are
                    // recorded, so position 7 adds nothing to any buffer.
                    val bits = pvUtil.hexToBinary(binary, 8)
                    for (j in bits.indices) {
                        when (j) {
                            0 -> {
                                // With bits "00010000", position 3 is '1', so mHwAlarm3 gets "4,"
                                // and the other six alarm buffers get "0,".
                                mHwAlarm0.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            1 -> {
                                mHwAlarm1.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            2 -> {
                                mHwAlarm2.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            3 -> {
                                mHwAlarm3.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            4 -> {
                                mHwAlarm4.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            5 -> {
                                mHwAlarm5.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            6 -> {
                                mHwAlarm6.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                        }
                    }
                    // Status bytes are two hex chars, so the next field starts at 2.
                    i += 2
                }
                2 -> {
                    // 系统报警2
                    val binary = data.substring(i, i + 2)
                    val bits = pvUtil.hexToBinary(binary, 8)
                    for (j in bits.indices) {
                        when (j) {
                            0 -> {
                                mAlarm0.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            1 -> {
                                mAlarm1.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            2 -> {
                                mAlarm2.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            3 -> {
                                mAlarm3.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            4 -> {
                                mAlarm4.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            5 -> {
                                mAlarm5.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                            6 -> {
                                mAlarm6.append(if (bits[j] == '1') (j + 1).toString() else "0")
                                    .append(",")
                            }
                        }
                    }
                    i += 2
                }
                4 -> {
                    // 白天运行时长
                    val time = data.substring(i, i + 2)
                    // An invalid field still adds "0," so this series keeps the same number of
                    // entries as the others.
                    if (!pvUtil.isValidData(time)) {
                        mDayDur.append("0").append(",")
                    } else {
                        // Hex to hour conversion is done by SlUtil.hexToHour; its text result goes
                        // into the series as is.
                        mDayDur.append(pvUtil.hexToHour(time)).append(",")
                    }
                    i += 2
                }
                6 -> {
                    // 夜晚运行时长
                    val time = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(time)) {
                        mNightDur.append("0").append(",")
                    } else {
                        mNightDur.append(pvUtil.hexToHour(time)).append(",")
                    }
                    i += 2
                }
                8 -> {
                    // 轻载运行时长
                    val time = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(time)) {
                        mLightDur.append("0").append(",")
                    } else {
                        mLightDur.append(pvUtil.hexToHour(time)).append(",")
                    }
                    i += 2
                }
                10 -> {
                    // 负载电压最大值
                    val electric = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(electric)) {
                        mLoadVolMax.append("0").append(",")
                    } else {
                        // The first decoded byte is printed as a signed Kotlin Byte, so values
                        // from 0x80 upward appear negative; a byte of 0xF6 would be written as
                        // -10.
                        mLoadVolMax.append("" + ByteUtils.hexStr2Bytes(electric)[0]).append(",")
                    }
                    i += 2
                }
                12 -> {
                    // 光伏电压最大值
                    val electric = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(electric)) {
                        mPvVolMax.append("0").append(",")
                    } else {
                        mPvVolMax.append("" + ByteUtils.hexStr2Bytes(electric)[0]).append(",")
                    }
                    i += 2
                }
                14 -> {
                    // 光伏电压最小值
                    val electric = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(electric)) {
                        mPvVolMin.append("0").append(",")
                    } else {
                        mPvVolMin.append("" + ByteUtils.hexStr2Bytes(electric)[0]).append(",")
                    }
                    i += 2
                }
                // This field is four hex chars wide, so i jumps from 20 to 24, where the discharge
                // field begins.
                20 -> {
                    // 当日充电量
                    val energy = data.substring(i, i + 4)
                    if (!pvUtil.isValidData(energy)) {
                        mDayCharge.append("0").append(",")
                    } else {
                        // SlUtil.hexToDigit converts the four chars using the EDigitPlace.ONE
                        // setting; discharge below uses the same setting.
                        mDayCharge.append(pvUtil.hexToDigit(energy, EDigitPlace.ONE)).append(",")
                    }
                    i += 4
                }
                24 -> {
                    // 当日放电量
                    val energy = data.substring(i, i + 4)
                    if (!pvUtil.isValidData(energy)) {
                        mDayDischarge.append("0").append(",")
                    } else {
                        mDayDischarge.append(pvUtil.hexToDigit(energy, EDigitPlace.ONE)).append(",")
                    }
                    i += 4
                }
                28 -> {
                    // 室外温度最大值
                    val temperature = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(temperature)) {
                        mOuterTempMax.append("0").append(",")
                    } else {
                        // Temperatures use the same signed single-byte reading as the voltages
                        // above, so readings below zero can appear when the byte is 0x80 or
                        // higher.
                        mOuterTempMax.append("" + ByteUtils.hexStr2Bytes(temperature)[0]).append(",")
                    }
                    i += 2
                }
                30 -> {
                    // 室外温度最小值
                    val temperature = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(temperature)) {
                        mOuterTempMin.append("0").append(",")
                    } else {
                        mOuterTempMin.append("" + ByteUtils.hexStr2Bytes(temperature)[0]).append(",")
                    }
                    i += 2
                }
                32 -> {
                    // 室内温度最大值
                    val temperature = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(temperature)) {
                        mInnerTempMax.append("0").append(",")
                    } else {
                        mInnerTempMax.append("" + ByteUtils.hexStr2Bytes(temperature)[0]).append(",")
                    }
                    i += 2
                }
                34 -> {
                    // 室内温度最小值
                    val temperature = data.substring(i, i + 2)
                    if (!pvUtil.isValidData(temperature)) {
                        mInnerTempMin.append("0").append(",")
                    } else {
                        mInnerTempMin.append("" + ByteUtils.hexStr2Bytes(temperature)[0]).append(",")
                    }
                    i += 2
                }
                38 -> {
                    // 主电池电压最大值
                    val voltage = data.substring(i, i + 4)
                    if (!pvUtil.isValidData(voltage)) {
                        mFirBatVolMax.append("0").append(",")
                    } else {
                        // Battery voltage is four hex chars converted by hexToDigit with
                        // EDigitPlace.TWO, unlike the single-byte voltages at offsets 10–14.
                        mFirBatVolMax.append(pvUtil.hexToDigit(voltage, EDigitPlace.TWO))
                            .append(",")
                    }
                    i += 4
                }
                50 -> {
                    // 主电池电压最小值
                    val voltage = data.substring(i, i + 4)
                    if (!pvUtil.isValidData(voltage)) {
                        mFirBatVolMin.append("0").append(",")
                    } else {
                        mFirBatVolMin.append(pvUtil.hexToDigit(voltage, EDigitPlace.TWO))
                            .append(",")
                    }
                    i += 4
                }
                else -> {
                    // Handles offsets 16, 18, 36, 42–48 and everything from 54 on; each is skipped
                    // two chars at a time.
                    i += 2
                }
            }
        }

    }


    /**
     * Reads the current language once and passes it to each of the seven chart pushes, so every
     * chart on the page is drawn in the same language.
     */
    internal fun chartToJs() {
        val lang = Util.getCurLang(requireContext())
        // 主电池电压图表更新
        batVolChartToJs(lang)
        // 时长图表更新
        durChartToJs(lang)
        // 温度图表
        tempChartToJs(lang)
        // 光伏板图表
        pvChartToJs(lang)
        // 充电量
        chargeChartToJs(lang)
        // 系统报警
        hwAlarmChartToJs(lang)
        // 报警
        alarmChartToJs(lang)
    }

    /**
     * JSON数据转化为JS的JSON对象
     */
    fun batVolChartToJs(lang: String) {
        // Both series go in as strings, so the page receives comma-separated text with a trailing
        // comma. An exception from put is swallowed, so the call below still runs with whatever
        // keys were added.
        val msgBody = JSONObject()
        try {
            msgBody.put("firBatVolMax", mFirBatVolMax.toString())
            msgBody.put("firBatVolMin", mFirBatVolMin.toString())
        } catch (e: Exception) {
        }

        // The JSON text is placed inside a single-quoted JS string literal, so the page function
        // gets it as a string rather than an object; the values themselves contain only digits,
        // signs, dots and commas.
        webView.loadUrl("javascript:batVolChart('$msgBody', '$lang')")
    }

    /**
     * JSON数据转化为JS的JSON对象
     */
    fun durChartToJs(lang: String) {
        val msgBody = JSONObject()
        try {
            msgBody.put("dayDur", mDayDur.toString())
            msgBody.put("nightDur", mNightDur.toString())
            msgBody.put("lightDur", mLightDur.toString())
        } catch (e: Exception) {
        }

        // Day, night and light-load durations are sent together so one chart can show the three
        // series page by page.
        webView.loadUrl("javascript:durChart('$msgBody', '$lang')")
    }

    /**
     * JSON数据转化为JS的JSON对象
     */
    fun tempChartToJs(lang: String) {
        val msgBody = JSONObject()
        try {
            msgBody.put("outerTempMax", mOuterTempMax.toString())
            msgBody.put("outerTempMin", mOuterTempMin.toString())
            msgBody.put("innerTempMax", mInnerTempMax.toString())
            msgBody.put("innerTempMin", mInnerTempMin.toString())
        } catch (e: Exception) {
        }

        // All four temperature series share one call, so the page function receives indoor and
        // outdoor maxima and minima in a single object.
        webView.loadUrl("javascript:tempChart('$msgBody', '$lang')")
    }

    /**
     * JSON数据转化为JS的JSON对象
     */
    fun pvChartToJs(lang: String) {
        val msgBody = JSONObject()
        try {
            msgBody.put("loadVolMax", mLoadVolMax.toString())
            msgBody.put("pvVolMax", mPvVolMax.toString())
            msgBody.put("pvVolMin", mPvVolMin.toString())
        } catch (e: Exception) {
        }

        // Load and PV voltages go to one chart; all three come from single-byte fields read as
        // signed values.
        webView.loadUrl("javascript:pvChart('$msgBody', '$lang')")
    }

    private fun chargeChartToJs(lang: String) {
        val msgBody = JSONObject()
        try {
            msgBody.put("dayCharge", mDayCharge.toString())
            msgBody.put("dayDischarge", mDayDischarge.toString())
        } catch (e: Exception) {
        }

        // Private, unlike its siblings, but it is called in the same way from chartToJs.
        webView.loadUrl("javascript:chargeChart('$msgBody', '$lang')")
    }

    /**
     * Sends the seven bit series of the first status byte under keys hwAlarm0–hwAlarm6, each entry
     * holding a bit position or 0.
     */
    fun hwAlarmChartToJs(lang: String) {
        val msgBody = JSONObject()
        try {
            msgBody.put("hwAlarm0", mHwAlarm0.toString())
            msgBody.put("hwAlarm1", mHwAlarm1.toString())
            msgBody.put("hwAlarm2", mHwAlarm2.toString())
            msgBody.put("hwAlarm3", mHwAlarm3.toString())
            msgBody.put("hwAlarm4", mHwAlarm4.toString())
            msgBody.put("hwAlarm5", mHwAlarm5.toString())
            msgBody.put("hwAlarm6", mHwAlarm6.toString())
        } catch (e: Exception) {
        }

        webView.loadUrl("javascript:hwAlarmChart('$msgBody', '$lang')")
    }

    /**
     * Same shape as hwAlarmChartToJs, but it carries the second status byte from offset 2 under
     * keys alarm0–alarm6.
     */
    fun alarmChartToJs(lang: String) {
        val msgBody = JSONObject()
        try {
            msgBody.put("alarm0", mAlarm0.toString())
            msgBody.put("alarm1", mAlarm1.toString())
            msgBody.put("alarm2", mAlarm2.toString())
            msgBody.put("alarm3", mAlarm3.toString())
            msgBody.put("alarm4", mAlarm4.toString())
            msgBody.put("alarm5", mAlarm5.toString())
            msgBody.put("alarm6", mAlarm6.toString())
        } catch (e: Exception) {
        }

        webView.loadUrl("javascript:alarmChart('$msgBody', '$lang')")
    }

    /**
     * 本地 Java 方法与 JS 通信
     */
    private class JsInterface(private val mContext: Context) {
        @JavascriptInterface
        fun showInfoFromJs(name: String?) {
            Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show()
        }
    }
}
