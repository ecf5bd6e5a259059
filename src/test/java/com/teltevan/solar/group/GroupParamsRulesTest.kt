/*
 * Enters values on the group params tab that break the form's relation rules and checks the
 * warning each one raises. It does this once for the default battery type and once after lead-acid
 * is picked, where both the save-end margin and the current range differ. It then sends the params
 * with a password under which every device in the group fails.
 */
package com.teltevan.solar.group

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.sl.SlUser
import com.teltevan.solar.ui.dialog.AlertDialog
import com.teltevan.solar.ui.dialog.CommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupParamsRulesTest {
    @Test
    fun relationCheckWarnsAndAWrongPasswordFailsEveryDevice() {
        val main = Phone.launch()
        val screen = Groups.send(main, Groups.create(main, "Street A"))
        Groups.tab(screen, 1)
        // energy saving ending where it starts (3.30 V)
        Groups.enter(screen, R.id.tvSaveEndVol, "3.30")
        val warning = Groups.dialog<AlertDialog>(screen).requireView().findViewById<TextView>(R.id.tvMessage).text
        // The message ends with the margin the rule uses, 0.05 for the default battery.
        assertTrue(warning.toString(), warning.endsWith("0.05"))
        // lead-acid picked after the current dialog was opened once: its own bounds and save-end rule
        Groups.enter(screen, R.id.tvCurLevel, "0.5")
        screen.findViewById<View>(R.id.tvBatName).performClick()
        Phone.run(300)
        SlUser.pick(1, 0)
        Groups.enter(screen, R.id.tvSaveEndVol, "11.20")
        val leadWarning = Groups.dialog<AlertDialog>(screen).requireView().findViewById<TextView>(R.id.tvMessage).text
        assertTrue(leadWarning.toString(), leadWarning.endsWith("0.4"))
        screen.findViewById<View>(R.id.tvCurLevel).performClick()
        Phone.run(300)
        val range = Groups.dialog<CommonDialog>(screen).requireView().findViewById<TextView>(R.id.tvTitle).text
        // The current dialog's title ends with the lead-acid range, although that dialog was first
        // opened before the pick.
        assertTrue(range.toString(), range.endsWith("0.1A - 2.0A"))

        Groups.tab(screen, 0)
        screen.findViewById<View>(R.id.tvSettingParams).performClick()
        Groups.password(screen, "000000")
        Groups.finish()
        val rows = Phone.rows(screen.findViewById<RecyclerView>(R.id.rvDeviceList))
        // Each status is the text after the row's last separator.
        assertEquals(listOf("Failure", "Failure"), rows.map { it.substringAfterLast("| ") })
        assertEquals("2/0/2", Groups.counts(screen))
    }
}
