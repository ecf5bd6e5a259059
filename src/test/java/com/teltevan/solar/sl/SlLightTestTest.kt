package com.teltevan.solar.sl

import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.frag.SlLiveFrag
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlLightTestTest {
    /**
     * The main screen's light-test box: the lamp is run 1 %, 50 %, then off before the pages are read. (Robolectric
     * draws the screen for seconds while the sequence sleeps in real time, so only its end is checked.)
     */
    @Test
    fun lightTestLeavesTheLampOffThenReads() {
        val sl = SlUser.connect(lightTest = true)
        // the night's first slot asks 100 % (2.0 A); the test's last step switched the lamp off
        Phone.run(3000)
        assertEquals("0.0", SlUser.text(SlUser.frag<SlLiveFrag>(sl), R.id.tvLoadCur))
    }
}
