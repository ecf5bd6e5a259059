/*
 * Drives the params tab as a user would. It picks a battery preset on a two-wheel picker and
 * checks that the preset's four voltages fill in and lock, then sets a brightness. It then sends
 * from the Remote tab behind the password dialog, waits for the success message, and checks the
 * values read back on the live tab.
 */
package com.teltevan.solar.sl

import com.teltevan.solar.R
import com.teltevan.solar.enums.ELiBattery
import com.teltevan.solar.ui.frag.SlLiveFrag
import com.teltevan.solar.ui.frag.SlParamsFrag
import com.teltevan.solar.ui.frag.SlRemoteFrag
import com.teltevan.solar.utils.SlUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlParamsTest {
    /** A battery preset and a brightness, sent from the Remote tab: password, the device's yes, the new values read back. */
    @Test
    fun presetEditedAndSentWithThePassword() {
        val sl = SlUser.connect()
        // Index 2 is the params tab in the tab order that SlScreenTest checks.
        SlUser.tab(sl, 2)
        val params = SlUser.frag<SlParamsFrag>(sl)
        SlUser.tap(params, R.id.tvBatName)
        SlUser.pick(0, 3)
        assertEquals(ELiBattery.THREE_S_TERNARY.v, SlUser.text(params, R.id.tvBatName))
        assertEquals(listOf("12.50", "12.30", "9.80", "9.00"),
            listOf(R.id.tvLiOverProtectVol, R.id.tvLiOverRecoveryVol, R.id.tvLiLvr, R.id.tvLiLvd).map { SlUser.text(params, it) })
        // the preset's voltages are locked
        SlUser.tap(params, R.id.tvLiLvdSel)
        // No dialog fragment is tagged with the LVD view's id, so tapping its selector opened
        // nothing while a preset is chosen.
        assertNull(SlUser.dialog(sl, R.id.tvLiLvd))
        SlUser.tap(params, R.id.tvBright1)
        SlUser.pick(80)

        SlUser.tab(sl, 0)
        SlUser.tap(SlUser.frag<SlRemoteFrag>(sl), R.id.tvSendParams)
        // "123456" matches the device's starting user password. writeParams answers any other
        // password with PWD_ERROR and keeps nothing.
        SlUser.fill(sl, R.id.btnSetParams, R.id.et_pwd to "123456")
        SlUser.until { sl.getString(R.string.m_set_success) in SlUser.messages() }
        val live = SlUser.frag<SlLiveFrag>(sl)
        SlUser.until { SlUtil.instance().mPageIndex >= 128 && SlUser.text(live, R.id.tvBright1) == "80" }
        assertEquals(listOf("1", "0.3"), listOf(R.id.tvSaveRatio, R.id.tvCurLevel).map { SlUser.text(live, it) })
    }
}
