package com.teltevan.solar.sc

import com.teltevan.solar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScParamsWriteTest {
    /** Unlock, change values by dialog and wheel, write with the password: the device's ok shows and the values read back. */
    @Test
    fun editedParametersAreWrittenAndReadBack() {
        val sc = Sc.open()
        Sc.read(sc)
        Sc.tab(sc, 2)
        assertEquals(listOf("13.80", "3", "20.0"), listOf(R.id.tvFloatVol, R.id.tvTempCompensation, R.id.tvMaxChargingCurrentLimit).map { Sc.text(sc, it) })
        Sc.tap(sc, R.id.swParamCheck)
        Sc.pick(sc, R.id.tvBatName, "自定义")  // voltages are only open for a custom battery
        Sc.enter(sc, R.id.tvFloatVol, "13.70")
        Sc.enter(sc, R.id.tvMaxChargingCurrentLimit, "20.0")
        Sc.pick(sc, R.id.tvTempCompensation, "5")
        Sc.pick(sc, R.id.tvLoadMode, "光控+时控")
        Sc.pick(sc, R.id.llOpenTimeAfterDark, "5h", "30min")
        Sc.open(sc, R.id.btnSetParams)
        Sc.confirm(R.id.et_pwd to "123456")
        Sc.until { Sc.lastMessage() != null }
        assertEquals("Setting succeeded", Sc.lastMessage())
        Sc.until { Sc.text(sc, R.id.tvTotalLoad) != "100%" }  // the device is read again
        Sc.read(sc)
        assertEquals(listOf("自定义", "13.70", "5", "20.0", "14.20", "光控+时控", "5", "30"), listOf(R.id.tvBatName, R.id.tvFloatVol,
            R.id.tvTempCompensation, R.id.tvMaxChargingCurrentLimit, R.id.tvBoostChargeVol, R.id.tvLoadMode,
            R.id.tvOpenTimeAfterDarkHour, R.id.tvOpenTimeAfterDarkMin).map { Sc.text(sc, it) })
    }
}
