/*
 * Checks the street light screen's title, tabs, maker ticker and manual. The title starts as the
 * alias saved for the device's address and becomes the name from EEPROM page 12 once every page is
 * read. The five tabs are checked in order, and the ticker rows come from pages 1 to 3. The manual
 * item opens the PDF screen with a byte-exact cache copy of the bundled manual. After the screen
 * is destroyed, its ticker handler must hold no pending message.
 */
package com.teltevan.solar.sl

import android.os.Handler
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.tabs.TabLayout
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.activity.PdfActivity3
import com.teltevan.solar.ui.activity.SlActivity
import com.teltevan.solar.utils.SlUtil
import com.teltevan.solar.utils.SpDataUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SlScreenTest {
    /** Title: the alias, then the name from page 12; the five tabs; the maker ticker from pages 1-3, stopped on leaving; the manual item. */
    @Test
    fun titleTabsMakerTickerAndManual() {
        // The alias is stored before connecting, so the first title shown comes from it.
        SpDataUtil.putData(RuntimeEnvironment.getApplication(), SpDataUtil.SECTION_BLE_MODIFY, "C8:47:8C:3A:00:21", "Corner lamp")
        val sl = SlUser.connect(read = false)
        assertEquals("Corner lamp", sl.supportActionBar!!.title)
        SlUser.until { SlUtil.instance().mPageIndex >= 128 }
        // Page 12 holds "AT+NAME=" followed by the name, and the title now shows that name.
        assertEquals("3U1040-AL0021", sl.supportActionBar!!.title)
        val tabs = sl.findViewById<TabLayout>(R.id.tlSl)
        assertEquals(listOf(R.string.f_dev_remote, R.string.f_dev_live, R.string.f_dev_param, R.string.f_dev_setting, R.string.f_dev_log)
            .map { sl.getString(it) }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val ticker = SlUser.ticker(sl)
        // The manufacture date row is page 3 bytes 21 to 25, one BCD byte per field, shown as ten
        // digits as they stand.
        for (row in listOf("Manufacturer | LumaSol Lighting", "Service phone | 13800138000", "Manufacture date | 2411050942",
                "Warranty period | 2027-6-30")) assertTrue(ticker.toString(), row in ticker)

        SlUser.menu(sl, R.id.itemManual)
        val pdf = Phone.follow(sl, PdfActivity3::class.java)
        val shipped = pdf.assets.open("manual.pdf").readBytes()
        assertEquals("%PDF", String(shipped, 0, 4))
        // The copy in the cache dir must equal the bundled asset byte for byte.
        assertArrayEquals(shipped, File(pdf.cacheDir, "manual.pdf").readBytes())

        // left, the screen's maker ticker stops
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(sl)
        val tickerHandler = SlActivity::class.java.getDeclaredField("mMakerHandler").apply { isAccessible = true }
        // The private handler is read by reflection. It must hold no message with what 0 after
        // onDestroy has run.
        assertFalse((tickerHandler.get(sl) as Handler).hasMessages(0))
    }
}
