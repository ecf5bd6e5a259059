/*
 * Feeds handshake replies straight into BleUtil.getProtocalInfo and records the NavigationEvents
 * posted on the default EventBus, to see which screen each reply asks for.
 */
package com.teltevan.solar.find

import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.enums.EDeviceType
import com.teltevan.solar.enums.EModel
import com.teltevan.solar.enums.EProtocalVer
import com.teltevan.solar.event.NavigationEvent
import com.teltevan.solar.utils.BleUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The handshake reply decides which screen opens. */
@RunWith(RobolectricTestRunner::class)
class HandshakeTest {
    /**
     * Collects (device type, model) pairs in the order the events arrive.
     */
    class Screens {
        val asked = ArrayList<Pair<EDeviceType, EModel>>()
        @Subscribe fun on(e: NavigationEvent) { asked.add(e.eDeviceType to e.eModel) }
    }

    @Test
    fun shortReplyIsAStreetLightOfTheModelInItsNameAndAnUnknownTypeOpensNoScreen() {
        val screens = Screens().also { EventBus.getDefault().register(it) }
        val ble = BleUtil.instance()
        // The short reply must set protocol VER1 and, by the assertion below, ask for SL with the
        // model from the name 3U1040.
        ble.getProtocalInfo(BleRssiDevice("C8:47:8C:3A:00:99", "3U1040-OLD01"), "ba0000ab")
        assertEquals(EProtocalVer.VER1.k, ble.lastConnect.protocalVer)
        // Called between the replies, so the second device starts from a reset handshake state.
        ble.initProtocalInfo()
        ble.getProtocalInfo(BleRssiDevice("C8:47:8C:3A:00:98", "MP1103-NEW01"), "ba0000020903ab")
        assertEquals(listOf(EDeviceType.SL to EModel.ST_3U1040, EDeviceType.NONE to EModel.NONE), screens.asked)
    }
}
