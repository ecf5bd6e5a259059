/*
 * Checks the online export of a parameter set and its import from three sources: the clipboard, a
 * file in the WeChat download folder, and clipboard text that is not a set. Before each of the
 * first two imports the battery is set to AGM, so seeing the three-S-ternary preset again shows
 * that the import really loaded the exported set.
 */
package com.teltevan.solar.sl

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.enums.ELiBattery
import com.teltevan.solar.ui.frag.SlParamsFrag
import com.teltevan.solar.utils.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SlOnlineTest {
    /** Export hands the set on; it comes back from the clipboard and from a file received over WeChat; other text is refused. */
    @Test
    fun exportThenImportFromClipboardAndWeChat() {
        val sl = SlUser.connect()
        SlUser.tab(sl, 2)
        val params = SlUser.frag<SlParamsFrag>(sl)
        SlUser.tap(params, R.id.tvBatName)
        SlUser.pick(0, 3) // 3S ternary
        SlUser.menu(sl, R.id.itemExportOnlineParams)
        // The started activity is a chooser; the share intent sits inside it under EXTRA_INTENT,
        // and its text must match the exported file.
        val share = shadowOf(sl).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val exported = File(FileUtil.readFileListFromStorage("export").single())
        assertEquals(exported.readText(), share.getStringExtra(Intent.EXTRA_TEXT))
        // An exported set is 128 characters long.
        assertEquals(128, exported.readText().length)

        val lead = { SlUser.tap(params, R.id.tvBatName); SlUser.pick(1, 2) } // AGM
        lead()
        importFrom(sl, R.id.ivFile) // the clipboard holds the export
        assertEquals(ELiBattery.THREE_S_TERNARY.v, SlUser.text(params, R.id.tvBatName))
        assertEquals("12.50", SlUser.text(params, R.id.tvLiOverProtectVol))

        lead()
        val wechat = File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download").apply { mkdirs() }
        // The exported file is copied into the folder under a new name, which the picker must
        // list.
        exported.copyTo(File(wechat, "lamp-set.txt"))
        importFrom(sl, R.id.iv_wechat)
        val picker = SlUser.latestDialogViews().filterIsInstance<ListView>().single()
        val row = (0 until picker.adapter.count).first { picker.adapter.getItem(it) == "lamp-set.txt" }
        // A null view is enough here, since the click reaches the list's item-click listener by
        // position.
        picker.performItemClick(null, row, 0)
        Phone.run(500)
        assertEquals(ELiBattery.THREE_S_TERNARY.v, SlUser.text(params, R.id.tvBatName))

        val clipboard = sl.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "see you at the lamp"))
        importFrom(sl, R.id.ivFile)
        // Plain text on the clipboard ends in the import-failure message.
        assertEquals(sl.getString(R.string.m_import_failure), SlUser.messages().last())
    }

    private fun importFrom(sl: FragmentActivity, source: Int) {
        SlUser.menu(sl, R.id.itemImportOnlineParams)
        sl.supportFragmentManager.findFragmentByTag("FileImportDialog")!!.requireView().findViewById<View>(source).performClick()
        Phone.run(500)
    }
}
