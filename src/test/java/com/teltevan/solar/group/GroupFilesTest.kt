/*
 * Checks that a params set saved locally and one exported online can be loaded back into the group
 * screen's current-level field, and that a clipboard holding no parameter set is refused. Three
 * values are entered in turn, so each import is proven only by the value it restores: 1.5 from the
 * local file, 2.0 from the clipboard, while 0.5 is what the field held before.
 */
package com.teltevan.solar.group

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class GroupFilesTest {
    @Test
    fun savedAndExportedParamsComeBackIntoTheForm() {
        val main = Phone.launch()
        val screen = Groups.send(main, Groups.create(main, "Street A"))
        Groups.tab(screen, 1)
        val level = screen.findViewById<TextView>(R.id.tvCurLevel)
        // Clicks an options menu item, lets 300 ms of phone time pass and returns the view of the
        // newest fragment, which is the dialog the item opened.
        fun menu(item: Int): View {
            shadowOf(screen).clickMenuItem(item)
            Phone.run(300)
            return screen.supportFragmentManager.fragments.last().requireView()
        }

        Groups.enter(screen, R.id.tvCurLevel, "1.5")
        menu(R.id.itemSaveLocalParams).findViewById<View>(R.id.btn_confirm).performClick()
        Groups.enter(screen, R.id.tvCurLevel, "2.0")
        shadowOf(screen).clickMenuItem(R.id.itemExportOnlineParams)
        Groups.enter(screen, R.id.tvCurLevel, "0.5")

        menu(R.id.itemImportLocalParams).apply {
            val files = findViewById<ListView>(R.id.listView)
            // A ListView creates its row views only when it is measured and laid out, so
            // getChildAt(0) needs this call first.
            Groups.laid(files)
            files.getChildAt(0).findViewById<View>(R.id.cbSelect).performClick()
            findViewById<View>(R.id.btn_confirm).performClick()
        }
        Phone.run(300)
        assertEquals("1.5", level.text.toString())

        // the export left the set on the clipboard, where the online import reads it
        menu(R.id.itemImportOnlineParams).findViewById<View>(R.id.ivFile).performClick()
        Phone.run(300)
        assertEquals("2.0", level.text.toString())

        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "not a parameter set"))
        menu(R.id.itemImportOnlineParams).findViewById<View>(R.id.ivFile).performClick()
        Phone.run(300)
        // A failed import leaves the field at the last good value and shows the import-failure
        // message box.
        assertEquals("2.0", level.text.toString())
        assertEquals(screen.getString(R.string.m_import_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
