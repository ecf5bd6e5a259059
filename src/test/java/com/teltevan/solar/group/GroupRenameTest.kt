/*
 * Edits the first device's alias in an expanded group through its modify dialog, then resets it,
 * checking the row text after each step. With an alias set, the row shows the alias and the
 * address in place of the code and model name.
 */
package com.teltevan.solar.group

import android.view.View
import android.widget.EditText
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.dialog.ModifyDialogFrag
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupRenameTest {
    @Test
    fun aliasEditedFromTheGroupRowAndResetToTheName() {
        val main = Phone.launch()
        val list = Groups.create(main, "Street A")
        Groups.rows(list)[0].performClick()
        Phone.run(300)
        // Taps the first device row's modify icon, runs edit on the dialog's view and confirms.
        fun rename(edit: View.() -> Unit) {
            Groups.rows(list)[1].findViewById<View>(R.id.ivChildModify).performClick()
            Phone.run(300)
            Groups.dialog<ModifyDialogFrag>(main).requireView().apply {
                edit()
                findViewById<View>(R.id.tvConfirm).performClick()
            }
            Phone.run(300)
        }
        rename { findViewById<EditText>(R.id.etDeviceAlias).setText("Gate light") }
        assertEquals("Gate light | C8:47:8C:3A:00:21", Groups.texts(list)[1])
        rename {
            // The dialog opens holding the current alias.
            assertEquals("Gate light", findViewById<EditText>(R.id.etDeviceAlias).text.toString())
            findViewById<View>(R.id.tvReset).performClick()
        }
        assertEquals("3U1040-AL0021 | 12V boost street light controller | C8:47:8C:3A:00:21", Groups.texts(list)[1])
    }
}
