package com.teltevan.solar.sl

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.activity.SlActivity
import com.teltevan.solar.utils.SlUtil
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.devices.StandInDevice
import stubs.devices.StandInDevices

/** A user at the street light screen: connects from the main screen, taps, fills dialogs, reads what shows. */
object SlUser {
    /** Main screen (light-test box ticked if asked) → tap the street light's row → its screen, all pages read. */
    fun connect(lightTest: Boolean = false, read: Boolean = true): SlActivity {
        val main = Phone.launch()
        Phone.run(2000)
        if (lightTest) main.findViewById<CheckBox>(R.id.cbLightTest).performClick()
        val list = Phone.deviceList(main)
        Phone.rows(list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> Phone.texts(row).any { it.contains("3U1040") } }.performClick()
        Phone.run(3000)
        val sl = Phone.follow(main, SlActivity::class.java)
        if (read) {
            until { SlUtil.instance().mPageIndex >= 128 }
            Phone.run(1000)
        }
        return sl
    }

    /**
     * Lets time pass until [done] holds. The app's sends and the light test sleep in real time, so the
     * phone's clock goes no faster than the real one here (10 ms steps), as on a phone.
     */
    fun until(limitMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + limitMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Phone.run(50, 10)
        }
    }

    inline fun <reified T : Fragment> frag(sl: FragmentActivity): T = sl.supportFragmentManager.fragments.first { it is T } as T

    fun text(f: Fragment, id: Int): String = f.requireView().findViewById<TextView>(id).text.toString()

    fun tap(f: Fragment, id: Int) {
        f.requireView().findViewById<View>(id).performClick()
        Phone.run(300)
    }

    fun tab(sl: FragmentActivity, index: Int) {
        sl.findViewById<TabLayout>(R.id.tlSl).getTabAt(index)!!.select()
        Phone.run(500)
    }

    fun menu(sl: FragmentActivity, id: Int) {
        shadowOf(sl).clickMenuItem(id)
        Phone.run(300)
    }

    /** The dialog fragment opened for the view [id] (the app tags them with the id). */
    fun dialog(sl: FragmentActivity, id: Int): DialogFragment? =
        sl.supportFragmentManager.findFragmentByTag(id.toString()) as DialogFragment?

    /** Types into the dialog fragment's fields and taps its confirm button. */
    fun fill(sl: FragmentActivity, id: Int, vararg fields: Pair<Int, String>) {
        val v = dialog(sl, id)!!.requireView()
        for ((field, value) in fields) v.findViewById<EditText>(field).setText(value)
        v.findViewById<View>(R.id.btn_confirm).performClick()
        Phone.run(300)
    }

    /** Turns the wheels of the picker showing now to [indexes] and taps OK. */
    fun pick(vararg indexes: Int) {
        val content = latestDialogViews()
        val wheels = content.filterIsInstance<NumberPicker>()
        for ((i, v) in indexes.withIndex()) {
            wheels[i].value = v
            if (i == 0 && wheels.size > 1) shadowOf(wheels[0]).onValueChangeListener.onValueChange(wheels[0], 0, v)
        }
        content.filterIsInstance<Button>().first().performClick()
        Phone.run(300)
    }

    /** Every view of the dialog showing now (pickers the app builds in code). */
    fun latestDialogViews(): List<View> = views(ShadowDialog.getLatestDialog().findViewById(android.R.id.content))

    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    /** Messages the app showed in plain alert dialogs, oldest first. */
    fun messages(): List<String> = ShadowDialog.getShownDialogs().filterIsInstance<android.app.AlertDialog>()
        .map { shadowOf(it).message.toString() }

    /** The maker ticker's rows on screen, "label | value". */
    fun ticker(sl: FragmentActivity): List<String> = Phone.rows(sl.findViewById(R.id.rvMakerInfo))

    /** The stand-in street light's EEPROM, 128 pages of 32 bytes. */
    @Suppress("UNCHECKED_CAST")
    fun eeprom(): Array<ByteArray> = StandInDevice::class.java.getDeclaredField("eeprom")
        .apply { isAccessible = true }.get(StandInDevices.streetLight()) as Array<ByteArray>

    fun devicePage(page: Int): String = eeprom()[page].joinToString("") { "%02x".format(it) }
}
