/*
 * Checks that a full page record taken from the clipboard is loaded as if it had been read from
 * the light: the live voltage, the log's day count and the title all follow the edited pages. The
 * record is taken from the app's own export, one page of hex per line, and is edited page by page
 * before it goes back on the clipboard.
 */
package com.teltevan.solar.sl

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.frag.SlLiveFrag
import com.teltevan.solar.ui.frag.SlLogFrag
import com.teltevan.solar.ui.frag.SlRemoteFrag
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlEepromImportTest {
    /** Another light's 129-page record (here: this one's, renamed, 200 days old, 12.34 V) fills the screen as a read does. */
    @Test
    fun dumpFromTheClipboardFillsLiveLogAndTitle() {
        val sl = SlUser.connect()
        SlUser.tap(SlUser.frag<SlRemoteFrag>(sl), R.id.tvSendRecord) // the record export puts it on the clipboard
        val clipboard = sl.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val pages = clipboard.primaryClip!!.getItemAt(0).text.split("\n").toMutableList()
        SlUser.menu(sl, R.id.itemBleStatus) // off the air: what shows now comes from the record
        Phone.run(1000)

        // One line short, 128 pages instead of 129, is refused with the import-failure message.
        clipboard.setPrimaryClip(ClipData.newPlainText("record", pages.dropLast(1).joinToString("\n")))
        importRecord(sl)
        assertEquals(sl.getString(R.string.m_import_failure), SlUser.messages().last())

        val name = "AT+NAME=SL-IMPORT-7".toByteArray()
        // The name is written as the hex of its bytes, padded with f to 62 characters, then its
        // length as one hex byte: 19 bytes give 38 hex characters, 24 f and a final 13.
        pages[12] = (name.joinToString("") { "%02x".format(it) }).padEnd(62, 'f') + "%02x".format(name.size)
        pages[15] = "00c7" + pages[15].substring(4)
        pages[128] = pages[128].substring(0, 4) + "04d2" + pages[128].substring(8)
        clipboard.setPrimaryClip(ClipData.newPlainText("record", pages.joinToString("\n")))
        importRecord(sl)
        SlUser.until { SlUser.text(SlUser.frag<SlLiveFrag>(sl), R.id.tvBatVol) == "12.34" }
        assertEquals("SL-IMPORT-7", sl.supportActionBar!!.title)
        assertEquals("200", SlUser.text(SlUser.frag<SlLogFrag>(sl), R.id.tvTotalDay))
        // After a good import the pager ends on page index 1.
        assertEquals(1, sl.findViewById<ViewPager2>(R.id.vp2Sl).currentItem)
    }

    private fun importRecord(sl: FragmentActivity) {
        SlUser.menu(sl, R.id.itemImportOnlineEe2prom)
        // The dialog's file icon takes the record from the clipboard; the short run gives the
        // import time to finish.
        sl.supportFragmentManager.findFragmentByTag("FileImportDialog")!!.requireView().findViewById<View>(R.id.ivFile).performClick()
        Phone.run(500)
    }
}
