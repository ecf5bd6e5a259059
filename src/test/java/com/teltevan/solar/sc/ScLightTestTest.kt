package com.teltevan.solar.sc

import com.teltevan.solar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScLightTestTest {
    /** With the main screen's light-test box ticked the screen blinks the load (on, half, off) before reading. */
    @Test
    fun lightTestBoxRunsTheSequenceThenReads() {
        val sc = Sc.open(lightTest = true)
        Sc.read(sc)
        // the sequence ends with the load switched off, so the live reading shows no load
        assertEquals("0.0", Sc.text(sc, R.id.tvLoadCur))
        assertEquals("0.00", Sc.text(sc, R.id.tvLoadVol))
        assertEquals("18.60", Sc.text(sc, R.id.tvPvVol))
    }
}
