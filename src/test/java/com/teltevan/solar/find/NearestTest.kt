package com.teltevan.solar.find

import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.activity.SlActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.StandInDevices

@RunWith(RobolectricTestRunner::class)
class NearestTest {
    @Test
    fun distanceItemConnectsTheDeviceAtMinus45OrStronger() {
        val main = Phone.launch()
        Find.clickMenu(main, R.id.itemDistanceConnect)
        Phone.run(300)
        // The devices go on advertising while the scan runs (the scanner reports them in either order at first).
        StandInDevices.advertise()
        Phone.run(1500)
        Find.open(main, SlActivity::class.java)
        assertTrue(Find.linked(StandInDevices.streetLight()))
        assertFalse(Find.linked(StandInDevices.chargeController()))
    }
}
