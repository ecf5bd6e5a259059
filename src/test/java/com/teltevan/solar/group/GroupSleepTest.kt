/*
 * Sends sleep to a group of three devices and checks the counts, each row's status and the loading
 * overlay. One of the three exists only as a QR entry with no device behind it. A second run with
 * the success filter ticked must open no new GATT connection to the two devices already done, and
 * must leave the counts as they were.
 */
package com.teltevan.solar.group

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.find.Find
import com.teltevan.solar.ui.activity.GroupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.StandInDevices
import stubs.devices.asleep

@RunWith(RobolectricTestRunner::class)
class GroupSleepTest {
    @Test
    fun sleepReachesEveryDeviceAndARetrySkipsTheDoneOnes() {
        val main = Phone.launch()
        val list = Groups.create(main, "Street A")
        // a third light, added by its QR code, that no device on the air answers to
        Groups.rows(list)[0].findViewById<View>(R.id.ivAddDeivce).performClick()
        val add = Phone.follow(main, GroupActivity::class.java)
        Groups.addByQr(add, "3U1040-AL0099")
        add.findViewById<View>(R.id.tvSelect).performClick()
        add.findViewById<View>(R.id.tvSave).performClick()
        Phone.run(500)
        val screen = Groups.send(main, list)
        val light = StandInDevices.streetLight()
        val controller = StandInDevices.chargeController()
        screen.findViewById<View>(R.id.tvSettingSleep).performClick()
        Phone.run(300)
        // The loading overlay is up while the run goes on; Groups.finish waits for it to go.
        assertNotNull(Find.loading())
        Groups.finish()
        val rows = Phone.rows(screen.findViewById<RecyclerView>(R.id.rvDeviceList))
        assertEquals("3/2/1", Groups.counts(screen))
        // The rows keep the group's order: the two answering devices first, the QR-only light
        // last.
        assertTrue(rows.toString(), rows[0].endsWith("Success") && rows[1].endsWith("Success") && rows[2].endsWith("Failure"))
        assertTrue(light.asleep && controller.asleep)
        assertNull(Find.loading())

        // GATT connections made so far to the two devices that answered, kept to compare with the
        // count after the retry.
        val reached = Groups.gatts(light) + Groups.gatts(controller)
        screen.findViewById<CheckBox>(R.id.cbSuccessFilter).isChecked = true
        screen.findViewById<View>(R.id.tvSettingSleep).performClick()
        Groups.finish()
        assertEquals(reached, Groups.gatts(light) + Groups.gatts(controller))
        assertEquals("3/2/1", Groups.counts(screen))
        assertNull(Find.loading())
    }
}
