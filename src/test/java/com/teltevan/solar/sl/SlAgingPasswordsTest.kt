/*
 * Exercises the setting tab's aging write and factory-password change against the simulated light,
 * with the aging write sent before the page read has finished. The test then waits for the read to
 * reach page 128 and compares pages 4 to 127 with the device copy, which shows that the read went
 * on after the write and reached the end.
 */
package com.teltevan.solar.sl

import com.teltevan.solar.R
import com.teltevan.solar.ui.frag.SlSettingFrag
import com.teltevan.solar.utils.SlUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlAgingPasswordsTest {
    /**
     * Aging minutes written with the factory password while the pages are still being read, the read then going on
     * from the page it had reached; the factory password refused with a wrong old one, then changed.
     */
    @Test
    fun agingAndFactoryPassword() {
        val sl = SlUser.connect(read = false)
        SlUser.tab(sl, 3)
        val setting = SlUser.frag<SlSettingFrag>(sl)
        SlUser.tap(setting, R.id.rlAgingDischarge)
        SlUser.fill(sl, R.id.tvAgingDischarge, R.id.etValue to "45")
        SlUser.tap(setting, R.id.btnSetAging)
        SlUser.fill(sl, R.id.btnSetAging, R.id.et_pwd to "888888")
        SlUser.until { sl.getString(R.string.m_set_success) in SlUser.messages() }
        // The write lands in device page 3; only its first five bytes, ten hex characters, are
        // compared.
        assertTrue(SlUser.devicePage(3).startsWith("2d1ef00f00"))
        SlUser.until { SlUtil.instance().mPageIndex >= 128 }
        // The app's copy is lower-cased before the comparison, so a difference only in the case of
        // the hex does not fail a page.
        for (page in 4 until 128) assertEquals("page $page", SlUser.devicePage(page), SlUtil.instance().mEepomArray[page].lowercase())

        SlUser.tap(setting, R.id.btnFactoryPwd)
        SlUser.fill(sl, R.id.btnFactoryPwd, R.id.etPwdOld to "123456", R.id.etPwdNew to "222222")
        SlUser.until { sl.getString(R.string.m_change_pwd_failure) in SlUser.messages() }
        SlUser.tap(setting, R.id.btnFactoryPwd)
        SlUser.fill(sl, R.id.btnFactoryPwd, R.id.etPwdOld to "888888", R.id.etPwdNew to "222222")
        SlUser.until { sl.getString(R.string.m_change_pwd_success) in SlUser.messages() }
        SlUser.tap(setting, R.id.btnSetAging)
        SlUser.fill(sl, R.id.btnSetAging, R.id.et_pwd to "888888")
        // The old factory password 888888 is now refused, which shows the change to 222222 took
        // effect.
        SlUser.until { sl.getString(R.string.m_set_params_pwd_error) in SlUser.messages() }
    }
}
