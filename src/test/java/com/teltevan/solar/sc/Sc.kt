package com.teltevan.solar.sc

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.activity.ScActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The charge controller screen as a user works it: open it from the main screen, tap rows, fill dialogs. */
object Sc {
    /** Starts the app, ticks the light-test box if asked, taps the charge controller's row and waits for its screen. */
    fun open(lightTest: Boolean = false): ScActivity {
        val main = Phone.launch()
        Phone.run(2000)
        if (lightTest) main.findViewById<View>(R.id.cbLightTest).performClick()
        val list = Phone.deviceList(main)
        Phone.rows(list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> Phone.texts(row).any { it.contains("MP1103") } }.performClick()
        Phone.run(3000)
        return Phone.follow(main, ScActivity::class.java)
    }

    /**
     * Lets time pass until [done] holds (or [maxMs] of app time is over). The phone's clock goes no faster than the
     * real one (10 ms steps), as the device answers in real time: a faster clock fires the app's 5-second resend
     * before a slow answer is in.
     */
    fun until(maxMs: Long = 60000, done: () -> Boolean): Boolean {
        var t = 0L
        while (!done() && t < maxMs) {
            Phone.run(200, 10); t += 200
        }
        return done()
    }

    /** Waits until every EEPROM page has been read (the live tab's progress shows 100%). */
    fun read(sc: ScActivity) = check(until { text(sc, R.id.tvTotalLoad) == "100%" }) { "read not finished" }

    fun text(sc: ScActivity, id: Int): String = sc.findViewById<TextView>(id).text.toString()

    fun tab(sc: ScActivity, index: Int) {
        sc.findViewById<TabLayout>(R.id.tlCo).getTabAt(index)!!.select()
        Phone.idle(100)
    }

    fun tap(sc: ScActivity, id: Int) {
        sc.findViewById<View>(id).performClick()
        Phone.idle(100)
    }

    /** Taps [id], which must open a new dialog. */
    fun open(sc: ScActivity, id: Int) {
        val before = ShadowDialog.getLatestDialog()
        tap(sc, id)
        check(dialog() !== before && dialog().isShowing) { "no dialog opened" }
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Types into the field [field] of the dialog on top and presses its confirm button. */
    fun confirm(vararg fields: Pair<Int, String>) {
        val d = dialog()
        for ((id, value) in fields) d.findViewById<EditText>(id).setText(value)
        d.findViewById<View>(R.id.btn_confirm).performClick()
        Phone.idle(100)
    }

    /** Taps a value row and enters [value] in its dialog. */
    fun enter(sc: ScActivity, id: Int, value: String) {
        open(sc, id)
        confirm(R.id.etValue to value)
    }

    /** Taps a wheel row, turns its wheels to [options] and presses OK. */
    fun pick(sc: ScActivity, id: Int, vararg options: String) {
        open(sc, id)
        val content = dialog().findViewById<View>(android.R.id.content)
        find(content, NumberPicker::class.java).zip(options) { wheel, option -> wheel.value = wheel.displayedValues.indexOf(option) }
        find(content, Button::class.java).first().performClick()
        Phone.idle(100)
    }

    /** Messages of the message boxes shown so far, oldest first. */
    fun messages(): List<String> = ShadowDialog.getShownDialogs().filterIsInstance<android.app.AlertDialog>()
        .map { shadowOf(it).message.toString() }

    fun lastMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() }

    private fun <T : View> find(v: View, cls: Class<T>): List<T> = when {
        cls.isInstance(v) -> listOf(cls.cast(v))
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { find(v.getChildAt(it), cls) }
        else -> emptyList()
    }
}
