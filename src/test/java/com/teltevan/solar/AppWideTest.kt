package com.teltevan.solar

import android.content.Intent
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.teltevan.solar.thirdparty.wxapi.WXEntryActivity
import com.teltevan.solar.ui.activity.ScActivity
import com.teltevan.solar.ui.dialog.PrivacyDialogFrag
import com.teltevan.solar.utils.ActivityManage
import com.teltevan.solar.utils.SpUtil
import com.teltevan.solar.utils.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Joins the visible, non-empty texts of the most recently created dialog's window with spaces; the
 * !! fails the test if that dialog has no window.
 */
private fun latestDialogText(): String = Phone.texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString(" ")

/**
 * Sleeps on the real clock first, so work timed by wall time rather than by the paused looper
 * clock is due before the looper is advanced by 200 ms.
 */
private fun waitReal(ms: Long) {
    Thread.sleep(ms)
    Phone.run(200)
}

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest {
    @Test
    fun shownAfterFirstStartClosedWithoutConsentThenConsentedFromDrawer() {
        val main = Phone.launch()
        main.findViewById<android.view.View>(R.id.llPrivacy).performClick() // a tap before it shows itself
        // After the early tap and 700 ms of real time, the sheet reached through the static
        // PrivacyDialogFrag.instance must be added.
        waitReal(700)
        val dialog = PrivacyDialogFrag.instance
        assertTrue(dialog.isAdded)
        dialog.requireView().findViewById<ImageView>(R.id.ivClose).performClick()
        Phone.run(200)
        assertFalse(dialog.isAdded)
        // Closing with the close icon does not record consent: is_privacy_show still reads true.
        assertTrue(SpUtil.get("is_privacy_show", true))

        // The drawer row reopens the same instance, so the earlier dialog reference is checked
        // again.
        main.findViewById<android.view.View>(R.id.llPrivacy).performClick()
        Phone.run(200)
        assertTrue(dialog.isAdded)
        dialog.requireView().findViewById<TextView>(R.id.tvConfirm).performClick()
        Phone.run(200)
        assertTrue("unticked confirm must not close", dialog.isAdded)
        // Ticking the box is the precondition for confirm to close the sheet and store
        // is_privacy_show as false.
        dialog.requireView().findViewById<CheckBox>(R.id.cbCheck).isChecked = true
        dialog.requireView().findViewById<TextView>(R.id.tvConfirm).performClick()
        Phone.run(200)
        assertFalse(dialog.isAdded)
        assertFalse(SpUtil.get("is_privacy_show", true))
    }
}

@RunWith(RobolectricTestRunner::class)
class VersionTest {
    @Test
    fun drawerVersionRowShowsVersionName() {
        val main = Phone.launch()
        main.findViewById<android.view.View>(R.id.llVersion).performClick()
        Phone.run(200)
        // The version dialog must contain the same name that Util.getVersionName reports, "1.0" in
        // the test build.
        assertEquals("1.0", Util.getVersionName())
        assertTrue(latestDialogText(), latestDialogText().contains("1.0"))
    }
}

@RunWith(RobolectricTestRunner::class)
class LeavingTest {
    @Test
    fun deviceScreenLeavesOnlyOnConfirmAndMainLeavesOnSecondBack() {
        val main = Phone.launch()
        main.findViewById<android.view.View>(R.id.llScOfflineDemo).performClick()
        waitReal(700)
        val sc = Phone.follow(main, ScActivity::class.java)
        Phone.run(500)
        // Back is sent straight to onKeyUp; the device screen asks first, cancel keeps it open and
        // confirm finishes it.
        sc.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Phone.run(200)
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(latestDialogText(), ask.isShowing)
        ask.findViewById<TextView>(R.id.tvCancel).performClick()
        assertFalse(sc.isFinishing)
        sc.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Phone.run(200)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvConfirm).performClick()
        assertTrue(sc.isFinishing)

        val exits = mutableListOf<Int>()
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) { exits.add(status); throw SecurityException("exit") }
        })
        try {
            // The first back on the main screen does not finish it; the second finishes it and
            // exits once with status 0, caught here as the SecurityException.
            main.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            assertFalse(main.isFinishing)
            try {
                main.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            } catch (expected: SecurityException) {
            }
        } finally {
            @Suppress("DEPRECATION")
            System.setSecurityManager(null)
        }
        assertTrue(main.isFinishing)
        assertEquals(listOf(0), exits)
    }
}

@RunWith(RobolectricTestRunner::class)
class LoadingOverlayTest {
    @Test
    fun shownOnConnectAndGoneOnceConnected() {
        // The flag is stored as false first, so the privacy sheet is not expected over the list.
        SpUtil.put("is_privacy_show", false)
        val main = Phone.launch()
        Phone.run(3000)
        val list = Phone.deviceList(main)
        Phone.rows(list)
        list.getChildAt(0).performClick()
        Phone.run(3000)
        // single fails unless exactly one shown dialog holds the ring view; after connecting it
        // must already be hidden.
        val overlay = ShadowDialog.getShownDialogs().single { it.findViewById<android.view.View>(R.id.ivLoading) != null }
        assertFalse(overlay.isShowing)
        // shown, then another screen comes to the front: the screen's own hide still closes it
        ActivityManage.instatnce().showLoading(main)
        Phone.run(100)
        // A bare Activity becomes the current one, yet hideLoading(main) must still close the
        // overlay shown for main.
        ActivityManage.instatnce().setCurrentActivity(android.app.Activity())
        ActivityManage.instatnce().hideLoading(main)
        Phone.run(100)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<android.view.View>(R.id.ivLoading) != null })
    }
}

@RunWith(RobolectricTestRunner::class)
class WeChatEntryTest {
    @Test
    fun opensItsScreenFromAnIntent() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
        // Built from an explicit intent, the screen must inflate content and not finish itself.
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        assertNotNull(activity.findViewById<android.view.View>(android.R.id.content))
        assertTrue((activity.findViewById<android.view.ViewGroup>(android.R.id.content)).childCount > 0)
        assertFalse(activity.isFinishing)
    }
}
