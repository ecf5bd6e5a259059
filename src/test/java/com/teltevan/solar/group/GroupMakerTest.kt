package com.teltevan.solar.group

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.devices.StandInDevices
import stubs.devices.page

@RunWith(RobolectricTestRunner::class)
class GroupMakerTest {
    @Test
    fun makerInfoGoesToEveryDevice() {
        val main = Phone.launch()
        val screen = Groups.send(main, Groups.create(main, "Street A"))
        Groups.tab(screen, 2)
        screen.findViewById<EditText>(R.id.etMaker).setText("Solaris")
        screen.findViewById<EditText>(R.id.etPhoneNo).setText("4001234567")
        screen.findViewById<View>(R.id.rlWarrantyPeriod).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(2028, 5, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        Phone.run(300)
        assertEquals("2028-6-30", screen.findViewById<TextView>(R.id.tvWarrantyPeriod).text.toString())
        // the picker opens again on the date chosen
        screen.findViewById<View>(R.id.rlWarrantyPeriod).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            assertEquals(listOf(2028, 5, 30), datePicker.let { listOf(it.year, it.month, it.dayOfMonth) })
            dismiss()
        }

        Groups.tab(screen, 0)
        screen.findViewById<View>(R.id.tvSettingMaker).performClick()
        Groups.password(screen, "888888")
        Groups.finish()
        // Counts read total/successes/failures, so 2/2/0 means both devices took the maker info.
        assertEquals("2/2/0", Groups.counts(screen))
        for (device in listOf(StandInDevices.streetLight(), StandInDevices.chargeController())) {
            // Page 1 holds the maker text as UTF-16BE at two bytes per character, so its first
            // seven characters are the seven letters typed.
            assertEquals("Solaris", String(device.page(1), Charsets.UTF_16BE).substring(0, 7))
            // Bytes 15 to 17 of page 2 carry the year, month and day, one number each.
            assertEquals(listOf(28, 6, 30), device.page(2).slice(15..17).map { it.toInt() })
        }
    }
}
