package com.teltevan.solar.sc

import com.teltevan.solar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScUserPwdTest {
    /** The user-password button sends old and new password; the device's answer shows, a wrong old one is refused. */
    @Test
    fun userPasswordChange() {
        val sc = Sc.open()
        Sc.read(sc)
        Sc.tab(sc, 2)
        Sc.tap(sc, R.id.swParamCheck)
        Sc.open(sc, R.id.btnUserPwd)
        Sc.confirm(R.id.etPwdOld to "111111", R.id.etPwdNew to "654321")
        Sc.until { Sc.lastMessage() != null }
        assertEquals("Password change failed", Sc.lastMessage())
        Sc.open(sc, R.id.btnUserPwd)
        Sc.confirm(R.id.etPwdOld to "123456", R.id.etPwdNew to "654321")
        Sc.until { Sc.messages().size == 2 }
        assertEquals("Password changed", Sc.lastMessage())
        // the new password now opens a parameter write
        Sc.enter(sc, R.id.tvMaxChargingCurrentLimit, "20.0")
        Sc.open(sc, R.id.btnSetParams)
        Sc.confirm(R.id.et_pwd to "654321")
        Sc.until { Sc.messages().size == 3 }
        assertEquals("Setting succeeded", Sc.lastMessage())
    }
}
