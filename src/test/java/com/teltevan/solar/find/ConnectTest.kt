/*
 * Checks that tapping a row shows the loading overlay, links the device, and opens the matching
 * screen: ScActivity for the charge controller, SlActivity for the street light.
 */
package com.teltevan.solar.find

import com.teltevan.solar.Phone
import com.teltevan.solar.ui.activity.ScActivity
import com.teltevan.solar.ui.activity.SlActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.StandInDevices

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Test
    fun tappingARowConnectsAndOpensTheScreenTheDeviceSaysItIs() {
        val main = Phone.launch()
        Find.tapRow(main, "MP1103-CC0007")
        assertNotNull("loading overlay", Find.loading())
        Phone.run(1500)
        val sc = Find.open(main, ScActivity::class.java)
        assertTrue(Find.linked(StandInDevices.chargeController()))

        // Leaving with confirmation must drop the controller's GATT link before the second row is
        // tapped.
        Find.leave(sc, main)
        assertFalse(Find.linked(StandInDevices.chargeController()))
        Find.tapRow(main, "3U1040-AL0021")
        Phone.run(1500)
        Find.open(main, SlActivity::class.java)
        assertTrue(Find.linked(StandInDevices.streetLight()))
    }
}
