package com.teltevan.solar.sc

import android.view.View
import android.widget.SeekBar
import com.teltevan.solar.R
import com.teltevan.solar.callback.Callbacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScLiveTest {
    /** Live tab shows the device's reading; the brightness slider sets the load and refresh reads it again. */
    @Test
    fun liveReadingBrightnessAndRefresh() {
        val sc = Sc.open()
        Sc.read(sc)
        val shown = listOf(R.id.tvPvVol, R.id.tvPvCur, R.id.tvPvOcVol, R.id.tvLoadCur, R.id.tvDayCharge,
            R.id.tvOuterTemp, R.id.tvInnerTemp, R.id.tvProModel, R.id.tvVersion).map { Sc.text(sc, it) }
        assertEquals(listOf("18.60", "5.2", "21.80", "3.2", "340", "31", "41", "MPPT controller MP1103", "2.1"), shown)
        assertTrue(Sc.text(sc, R.id.tvBatVol).matches(Regex("13\\.[45]\\d")))
        assertEquals("%.2f".format(Sc.text(sc, R.id.tvLoadVol).toDouble() * 3.2), Sc.text(sc, R.id.tvLoadPow))
        // a healthy controller: no alarm and no hardware flag is up
        val flags = listOf(R.id.tvShortCirPro, R.id.tvOverCurPro, R.id.tvOverTempPro, R.id.tvLowVolPro, R.id.tvOverVolPro,
            R.id.tvOpenCurPro, R.id.tvElsePro, R.id.tvPvShortCirPro, R.id.tvStaticPowOverRange, R.id.tvMosfetVolOverRange,
            R.id.tvVccOverRange, R.id.tvPvReverse, R.id.tvPvOverVol, R.id.tvChargeMosfetInvalid, R.id.tvDischargeMosfetInvalid)
        assertTrue(flags.none { sc.findViewById<View>(it).visibility == View.VISIBLE })

        sc.findViewById<SeekBar>(R.id.sbLight).progress = 50
        Sc.tap(sc, R.id.btnRefresh)
        Sc.read(sc)
        assertEquals("1.6", Sc.text(sc, R.id.tvLoadCur))

        // a reading with the low-voltage alarm shows the alarm panel; the next healthy reading hides it
        Callbacks.instance().rxLiveCallback!!.onLive(null, "00".repeat(12) + "10" + "00".repeat(51))
        assertEquals(View.VISIBLE, sc.findViewById<View>(R.id.rlAlarm).visibility)
        Sc.until(6000) { Sc.text(sc, R.id.tvPvVol) == "18.60" }
        assertEquals(View.GONE, sc.findViewById<View>(R.id.rlAlarm).visibility)
    }
}
