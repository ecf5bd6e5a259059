package com.teltevan.solar.sc

import android.view.View
import android.widget.TextView
import com.teltevan.solar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScParamsRefusedTest {
    /** A value past its dialog's range is refused; the relation check stops an inconsistent set before the password; the device's wrong-password and over-range answers show. */
    @Test
    fun inconsistentSetWrongPasswordAndOverRangeAreRefused() {
        val sc = Sc.open()
        Sc.read(sc)
        Sc.tab(sc, 2)
        Sc.tap(sc, R.id.swParamCheck)
        Sc.pick(sc, R.id.tvBatName, "自定义")
        Sc.enter(sc, R.id.tvFloatVol, "70.00")  // past the dialog's 9.20-63.80 V: it stays open
        assertEquals("Value out of range", ShadowToast.getTextOfLatestToast())
        assertTrue(Sc.dialog().isShowing)
        Sc.dialog().findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals("13.60", Sc.text(sc, R.id.tvFloatVol))
        Sc.enter(sc, R.id.tvFloatVol, "14.30")  // above the boost voltage
        val refusal = "提升充电电压必须大于浮充电压"
        assertEquals(refusal, Sc.dialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        Sc.confirm()
        Sc.open(sc, R.id.btnSetParams)
        assertEquals(refusal, Sc.dialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        assertNull(sc.supportFragmentManager.findFragmentByTag(R.id.btnSetParams.toString()))
        Sc.confirm()

        Sc.enter(sc, R.id.tvFloatVol, "13.70")
        Sc.open(sc, R.id.btnSetParams)
        Sc.confirm(R.id.et_pwd to "000000")
        Sc.until { Sc.lastMessage() != null }
        assertEquals("Wrong password", Sc.lastMessage())
        // the custom preset's 255 A charge limit is more than this controller takes
        Sc.open(sc, R.id.btnSetParams)
        Sc.confirm(R.id.et_pwd to "123456")
        Sc.until { Sc.messages().size == 2 }
        assertEquals("Parameters out of range", Sc.lastMessage())
    }
}
