/*
 * Works the Remote tab's commands in order against the connected street light. The record export
 * is refused before every page is read, and read params switches the pager. The light test and
 * sleep each bring a success message. Finally the export opens a share chooser, and its text is
 * checked against the device's EEPROM pages.
 */
package com.teltevan.solar.sl

import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.teltevan.solar.R
import com.teltevan.solar.ui.frag.SlLiveFrag
import com.teltevan.solar.ui.frag.SlRemoteFrag
import com.teltevan.solar.utils.SlUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SlRemoteTest {
    @Test
    fun readLightTestSleepAndRecordExport() {
        // With read = false the page read is still running, so the first export tap comes before
        // the page index reaches 128.
        val sl = SlUser.connect(read = false)
        val remote = SlUser.frag<SlRemoteFrag>(sl)
        val live = SlUser.frag<SlLiveFrag>(sl)
        // the record is only handed out once every page is in
        SlUser.tap(remote, R.id.tvSendRecord)
        assertEquals(sl.getString(R.string.m_device_data_has_not_been_received), SlUser.messages().last())
        SlUser.until { SlUtil.instance().mPageIndex >= 128 }

        SlUser.tap(remote, R.id.tvReadParams)
        // Pager item 1 is the Live tab's place in the tab order.
        assertEquals(1, sl.findViewById<ViewPager2>(R.id.vp2Sl).currentItem)

        SlUser.tap(remote, R.id.tvLIghtTest)
        SlUser.until { SlUser.text(live, R.id.tvLoadCur) == "1.0" } // 2.0 A at 50 %
        assertEquals(sl.getString(R.string.m_set_success), SlUser.messages().last())

        SlUser.tap(remote, R.id.tvSendSleep)
        SlUser.until { SlUser.text(live, R.id.tvLoadCur) == "0.0" }
        assertEquals(View.VISIBLE, live.requireView().findViewById<View>(R.id.tvOpenCurPro).visibility)
        // One success message comes from the light test and one from sleep.
        assertEquals(2, SlUser.messages().count { it == sl.getString(R.string.m_set_success) })

        SlUser.tap(remote, R.id.tvSendRecord)
        val chooser = shadowOf(sl).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text holds one line per page, and line n is page n in hex. The lines are
        // compared ignoring case because devicePage writes lowercase hex.
        val pages = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.split("\n")
        assertEquals(129, pages.size)
        for (page in listOf(1, 4, 12, 16)) assertTrue(pages[page].equals(SlUser.devicePage(page), true))
    }
}
