/*
 * Checks the log tab: the run-day counters and the chart series handed to the bundled chart page.
 * A WebView shadow records every loadUrl call, first the page itself and then one javascript call
 * per chart. From these the test parses each call's JSON argument and checks that the page,
 * together with the scripts it includes, defines a function of that name.
 */
package com.teltevan.solar.sl

import android.webkit.WebView
import com.teltevan.solar.R
import com.teltevan.solar.ui.frag.SlLogFrag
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
@Config(shadows = [SlLogTest.RecordingWebView::class])
class SlLogTest {
    /** Keeps every url the chart page is handed (javascript: calls included). */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        @Implementation
        override fun loadUrl(url: String) {
            urls += url
            super.loadUrl(url)
        }

        companion object {
            /**
             * The list sits in the companion object, so urls from any WebView the screen creates
             * are visible to the test.
             */
            val urls = mutableListOf<String>()
        }
    }

    @Test
    fun runDaysAndLogPagesBecomeChartSeries() {
        val sl = SlUser.connect()
        val log = SlUser.frag<SlLogFrag>(sl)
        assertEquals(listOf("123", "23"), listOf(R.id.tvTotalDay, R.id.tvCurrentDay).map { SlUser.text(log, it) })
        val urls = RecordingWebView.urls
        assertEquals("file:///android_asset/html/echarts.html", urls[0])
        // the chart page as shipped, with the scripts it loads
        val html = sl.assets.open("html/echarts.html").reader().readText()
        // Each script's src is read from the same html folder and appended, so a chart function
        // defined in an included script also counts.
        val page = html + Regex("<script src=\"([^\"]+)\"").findAll(html)
            .joinToString { sl.assets.open("html/" + it.groupValues[1]).reader().readText() }
        val calls = urls.drop(1).associate {
            val name = it.substringAfter("javascript:").substringBefore("(")
            assertTrue(name, page.contains("function $name(json, lang)"))
            // The JSON is the first quoted argument, cut out between (' and ', '.
            name to JSONObject(it.substringAfter("('").substringBefore("', '"))
        }
        assertEquals(setOf("batVolChart", "durChart", "tempChart", "pvChart", "chargeChart", "hwAlarmChart", "alarmChart"), calls.keys)
        // 100 days in the log ring, one point each: day 10-12 h, night 12-14 h, light load 4-5 h
        fun series(chart: String, key: String) = calls[chart]!!.getString(key).split(",").filter { it.isNotEmpty() }.map { it.toDouble() }
        // series splits a chart field on commas and drops empty entries, so a trailing comma adds
        // no point; each duration must give 100 points, all inside its range.
        for ((key, range) in listOf("dayDur" to 10.0..12.0, "nightDur" to 12.0..14.0, "lightDur" to 4.0..5.0)) {
            val points = series("durChart", key)
            assertEquals(100, points.size)
            assertTrue(key, points.all { it in range })
        }
        assertEquals(100, series("batVolChart", "firBatVolMin").size)
    }
}
