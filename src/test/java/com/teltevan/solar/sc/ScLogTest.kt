/*
 * Opens the charge controller screen, lets it read all pages and checks the chart calls it makes
 * into its WebView. A shadow WebView records every URL loaded. The javascript: ones are split into
 * the function called and the JSON object passed first. Each is then checked against the chart
 * page's scripts, with one value for each log page.
 */
package com.teltevan.solar.sc

import android.webkit.WebView
import com.teltevan.solar.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScLogTest.Recording::class])
class ScLogTest {
    /** Every page script the WebView is asked to run. */
    @Implements(WebView::class)
    class Recording : ShadowWebView() {
        @Implementation
        override fun loadUrl(url: String) {
            urls.add(url)
            super.loadUrl(url)
        }
        /**
         * Kept in the companion object so the test can read what the activity loaded.
         */
        companion object { val urls = mutableListOf<String>() }
    }

    /** Run days and log pages 16-115 become the chart series handed to echarts_co.html's functions. */
    @Test
    fun logPagesBecomeChartSeries() {
        val sc = Sc.open()
        Sc.read(sc)
        assertEquals("47", Sc.text(sc, R.id.tvTotalDay))
        assertEquals("47", Sc.text(sc, R.id.tvCurrentDay))
        // For a URL such as javascript:pvChart('{...}', ...), the key is pvChart and the value is
        // the JSON inside the first pair of quotes.
        val calls = Recording.urls.filter { it.startsWith("javascript:") }
            .associate { it.substringAfter(":").substringBefore("(") to JSONObject(it.substringAfter("('").substringBefore("', '")) }
        // the chart page with the scripts it loads
        val dir = java.io.File("src/main/assets/html")
        val html = java.io.File(dir, "echarts_co.html").readText()
        // The page text is the HTML followed by every script it loads by src, read from the assets
        // folder, so functions defined in those scripts count too.
        val page = html + Regex("<script src=\"([^\"]+)\"").findAll(html).joinToString { java.io.File(dir, it.groupValues[1]).readText() }
        assertEquals(setOf("batVolChart", "durChart", "tempChart", "pvChart", "chargeChart", "hwAlarmChart", "alarmChart"), calls.keys)
        for (fn in calls.keys) assertTrue(fn, page.contains("function $fn(json, lang)"))
        for ((fn, json) in calls) for (key in json.keys()) {
            // Alarm keys are numbered 0 to 6 and need not appear literally in the page.
            assertTrue("$fn $key", page.contains("'$key'") || key.matches(Regex("(hwAlarm|alarm)[0-6]")))
            // one entry per log page; measurements of days the device has not reached are 0
            val values = json.getString(key).trimEnd(',').split(",")
            // One value for each log page: pages 16 to 115 make 100 values.
            assertEquals("$fn $key", 100, values.size)
            assertTrue("$fn $key", fn.endsWith("larmChart") || values.drop(47).all { it == "0" })
        }
        val batMax = calls["batVolChart"]!!.getString("firBatVolMax").split(",").take(47).map { it.toDouble() }
        assertTrue(batMax.toString(), batMax.all { it in 14.35..14.60 })
        val charge = calls["chargeChart"]!!.getString("dayCharge").split(",").take(47).map { it.toDouble() }
        assertTrue(charge.toString(), charge.all { it in 10.0..40.0 })
        val day = calls["durChart"]!!.getString("dayDur").split(",").take(47).map { it.toDouble() }
        assertTrue(day.toString(), day.all { it in 10.0..12.0 })
    }
}
