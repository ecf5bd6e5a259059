/*
 * Checks the live tab against the simulated light's pages: model, load current and voltage,
 * battery preset, the five night slots with their brightness, the protection and save-mode values,
 * and the no-one brightness levels. It then changes one byte in the light's own page, refreshes,
 * and drags the brightness slider to check that the load current follows it.
 */
package com.teltevan.solar.sl

import android.widget.SeekBar
import com.teltevan.solar.R
import com.teltevan.solar.enums.ELiBattery
import com.teltevan.solar.enums.EProCode
import com.teltevan.solar.ui.frag.SlLiveFrag
import com.teltevan.solar.utils.SlUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SlLiveTest {
    @Test
    fun liveValuesDeviceParametersRefreshAndSlider() {
        val sl = SlUser.connect()
        SlUser.tab(sl, 1)
        val live = SlUser.frag<SlLiveFrag>(sl)
        fun shown(vararg ids: Int) = ids.map { SlUser.text(live, it) }
        val h = sl.getString(R.string.f_hour)
        val m = sl.getString(R.string.f_min)
        assertEquals(listOf(EProCode.SL_BOOST_VOLTAGE_12_V.value, "2.0", "36.00", ELiBattery.THREE_S_TERNARY.v),
            shown(R.id.tvProModel, R.id.tvLoadCur, R.id.tvLoadVol, R.id.tvBatName))
        // The durations are built from the app's own hour and minute strings, so the check holds
        // in any locale.
        assertEquals(listOf("4${h}0$m", "2${h}0$m", "3${h}0$m", "2${h}0$m", "1${h}0$m", "100", "70", "40", "60", "80"),
            shown(R.id.tvTimeDur1, R.id.tvTimeDur2, R.id.tvTimeDur3, R.id.tvTimeDur4, R.id.tvTimeDur5,
                R.id.tvBright1, R.id.tvBright2, R.id.tvBright3, R.id.tvBright4, R.id.tvBright5))
        assertEquals(listOf("2.0", "9.00", "9.80", "5.00", SlUtil.instance().mSaveModes[1], "12.00", "10.20", "2", "12.50", "12.30"),
            shown(R.id.tvCurLevel, R.id.tvLiLvd, R.id.tvLiLvr, R.id.tvLightControlVol, R.id.tvSaveMode,
                R.id.tvSaveStartVol, R.id.tvSaveEndVol, R.id.tvSaveRatio, R.id.tvOverProtectVol, R.id.tvLiOverRecoveryVol))
        assertEquals(listOf("30", "30", "30", "20", "20", "30"),
            shown(R.id.tvLightControlDelay, R.id.tvNobodyBright1, R.id.tvNobodyBright2, R.id.tvNobodyBright3,
                R.id.tvNobodyBright4, R.id.tvNobodyBright5))

        // the light's first slot is dimmed to 45 % at the lamp itself; refresh reads it all again
        SlUser.eeprom()[4][6] = 45
        // The app sees the change to byte 6 of page 4 in the simulated light only after this
        // re-read.
        SlUser.tap(live, R.id.btnRefresh)
        SlUser.until { SlUser.text(live, R.id.tvBright1) == "45" }
        SlUser.until { SlUtil.instance().mPageIndex >= 128 }

        val bar = live.requireView().findViewById<SeekBar>(R.id.sbLight)
        val drag = shadowOf(bar).onSeekBarChangeListener
        // Start and stop are called around the progress change as a real drag does; setting the
        // progress alone would skip the stop callback.
        drag.onStartTrackingTouch(bar)
        bar.progress = 30
        drag.onStopTrackingTouch(bar)
        SlUser.until { SlUser.text(live, R.id.tvLoadCur) == "0.6" } // 2.0 A at 30 %
        assertEquals("30", SlUser.text(live, R.id.tvLight))
    }
}
