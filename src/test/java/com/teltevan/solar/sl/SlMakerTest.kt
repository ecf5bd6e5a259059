/*
 * Checks writing the maker name, service phone and warranty date from the setting tab, and encodes
 * one maker frame directly. The write is refused with the user password and accepted with the
 * factory one, after which the ticker shows the new rows and device pages 1 and 2 hold the written
 * bytes. The date picker round trip checks that the month, which DatePickerDialog counts from 0,
 * is shown counted from 1 and handed back counted from 0.
 */
package com.teltevan.solar.sl

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.EditText
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.frag.SlSettingFrag
import com.teltevan.solar.utils.MakerInfo
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SlMakerTest {
    /** Maker name, phone and warranty date: refused with the user password, written with the factory one, then in the ticker. */
    @Test
    fun makerInfoWrittenWithThePassword() {
        val sl = SlUser.connect()
        SlUser.tab(sl, 3)
        val setting = SlUser.frag<SlSettingFrag>(sl)
        setting.requireView().findViewById<EditText>(R.id.etMaker).setText("Nordlicht")
        setting.requireView().findViewById<EditText>(R.id.etPhoneNo).setText("4930123456")
        SlUser.tap(setting, R.id.rlWarrantyPeriod)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2029, 2, 15) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.run(300)
        // Month 2 from the picker is shown as 3, with no zero padding.
        assertEquals("2029-3-15", SlUser.text(setting, R.id.tvWarrantyPeriod))
        // the picker opens again on the chosen month (it counts months from 0)
        SlUser.tap(setting, R.id.rlWarrantyPeriod)
        val again = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertEquals(listOf(2029, 2, 15), shadowOf(again).run { listOf(year, monthOfYear, dayOfMonth) })
        again.dismiss()

        SlUser.tap(setting, R.id.btnSetMaker)
        SlUser.fill(sl, R.id.btnSetMaker, R.id.et_pwd to "123456")
        SlUser.until { sl.getString(R.string.m_set_failure) in SlUser.messages() }
        SlUser.tap(setting, R.id.btnSetMaker)
        SlUser.fill(sl, R.id.btnSetMaker, R.id.et_pwd to "888888")
        SlUser.until { sl.getString(R.string.m_set_success) in SlUser.messages() }
        val ticker = SlUser.ticker(sl)
        for (row in listOf("Manufacturer | Nordlicht", "Service phone | 4930123456", "Warranty period | 2029-3-15"))
            assertTrue(ticker.toString(), row in ticker)
        // Only the opening bytes of page 1 and the first 18 bytes of page 2 are compared.
        assertTrue(SlUser.devicePage(1).startsWith("004e006f0072006400"))
        assertEquals("04090300010203040506ffffffffff1d030f", SlUser.devicePage(2).substring(0, 36))
    }

    /** The maker frame: head, command, count as one byte, each string's UTF-16 padded with f to 32 bytes, tail. */
    @Test
    fun makerFrameEncoded() {
        val frame = MakerInfo.encodeUnicode(listOf("AB"), "AC", "BD", 1)
        // Worked example: head AC, command BD, count 01, then AB as UTF-16, 00 41 00 42 in 4
        // bytes, padded with 28 bytes of ff to 32 bytes, which is 56 f in hex, then the tail ca.
        assertEquals("acbd01" + "00410042" + "f".repeat(56) + "ca", ByteUtils.bytes2HexStr(frame))
    }
}
