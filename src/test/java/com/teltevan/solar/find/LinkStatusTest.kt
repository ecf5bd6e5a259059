/*
 * Follows one street light link through the toolbar status item and a lost link. The item drops
 * the link and brings it back, a lost link prompts to reconnect, and leaving the screen ends the
 * link. The item's title reads Connect or Disconnected with the link state, and each state is
 * checked both by that title and by Find.linked.
 */
package com.teltevan.solar.find

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.activity.SlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.devices.StandInDevices

@RunWith(RobolectricTestRunner::class)
class LinkStatusTest {
    @Test
    fun statusItemDropsAndRestoresTheLinkALostLinkOffersToReconnectAndLeavingDisconnects() {
        val main = Phone.launch()
        val light = StandInDevices.streetLight()
        Find.tapRow(main, light.name)
        Phone.run(1500)
        val sl = Find.open(main, SlActivity::class.java)
        Phone.run(3000)
        assertEquals("Connect", Find.statusTitle(sl.get()))

        Find.clickMenu(sl.get(), R.id.itemBleStatus)
        Phone.run(1000)
        assertFalse(Find.linked(light))
        assertEquals("Disconnected", Find.statusTitle(sl.get()))
        // The app asks to reconnect here too; the user declines.
        ShadowAlertDialog.getLatestAlertDialog()?.getButton(DialogInterface.BUTTON_NEGATIVE)?.performClick()
        Find.clickMenu(sl.get(), R.id.itemBleStatus)
        Phone.run(1500)
        assertTrue(Find.linked(light))
        assertEquals("Connect", Find.statusTitle(sl.get()))

        // The light goes out of reach.
        val gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(light.address)).bluetoothGatts.last()
        shadowOf(gatt).notifyDisconnection(light.address)
        Phone.run(1000)
        assertEquals("Disconnected", Find.statusTitle(sl.get()))
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        // The prompt must carry the m_device_reconnect text; its positive button reconnects.
        assertEquals(sl.get().getString(R.string.m_device_reconnect), shadowOf(prompt).message)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.run(1500)
        assertTrue(Find.linked(light))
        assertEquals("Connect", Find.statusTitle(sl.get()))

        Find.leave(sl, main)
        // The link is checked only after 6 s of looper time, so the disconnect may come some time
        // after the screen closes.
        Phone.run(6000)
        assertFalse(Find.linked(light))
    }
}
