/*
 * Builds two groups from the same scan, switches the charge controller out of group A, then
 * deletes group B's street light and group B itself. It then checks that a sleep command sent to A
 * reaches only the light. Each deletion goes through the delete button and its confirm dialog, and
 * acts on the row tapped or selected just before it.
 */
package com.teltevan.solar.group

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.adapter.BleGroupListFragAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.devices.StandInDevices
import stubs.devices.asleep

@RunWith(RobolectricTestRunner::class)
class GroupManageTest {
    /**
     * Taps the delete button and confirms in the dialog it opens, letting time pass after each
     * step so the list can update.
     */
    private fun confirmDelete(main: android.app.Activity) {
        main.findViewById<View>(R.id.fabDelGroup).performClick()
        Phone.run(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        Phone.run(300)
    }

    @Test
    fun deleteDevicesAndGroupsAndLeaveOneOutOfTheRun() {
        val main = Phone.launch()
        val list = Groups.create(main, "Street A")
        Groups.create(main, "Street B")
        // A: the charge controller switched out of the run; opening B hands A's rows to B's devices
        Groups.rows(list)[0].performClick()
        Phone.run(300)
        Groups.rows(list)[2].findViewById<CompoundButton>(R.id.switchCheck).performClick()
        // B: its street light deleted, then the whole group
        Groups.rows(list)[3].performClick()
        Phone.run(300)
        // With A collapsed, the rows are A, B, then B's light and controller, so index 2 is B's
        // light.
        Groups.rows(list)[2].performClick()
        confirmDelete(main)
        assertEquals(listOf("Street A | Send", "Street B | Send", "MP1103-CC0007 | MPPT controller MP1103 | C8:47:8C:31:10:07"), Groups.texts(list))
        Groups.rows(list)[1].findViewById<View>(R.id.ivGroupSelector).performClick()
        confirmDelete(main)
        assertEquals(listOf("Street A | Send"), Groups.texts(list).take(1))
        assertFalse(Groups.texts(list).any { it.startsWith("Street B") })

        val screen = Groups.send(main, list)
        val rv = screen.findViewById<RecyclerView>(R.id.rvDeviceList)
        Phone.rows(rv)
        // The controller's switch is still off on the send screen, so the choice made on the group
        // tab carries over.
        assertFalse(rv.getChildAt(1).findViewById<CompoundButton>(R.id.switchMaterial).isChecked)
        // the controller's row recycled for the light
        (rv.adapter as BleGroupListFragAdapter).bindViewHolder(rv.getChildViewHolder(rv.getChildAt(1)) as BleGroupListFragAdapter.ViewHolder, 0)
        // After the rebind the sleep still reaches the light and skips the controller, so the run
        // follows each device's own setting rather than the row view it was last bound to.
        screen.findViewById<View>(R.id.tvSettingSleep).performClick()
        Groups.finish()
        assertTrue(StandInDevices.streetLight().asleep)
        assertFalse(StandInDevices.chargeController().asleep)
    }
}
