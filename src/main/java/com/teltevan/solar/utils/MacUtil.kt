/*
 * Builds a random MAC-style string of six two-digit hex groups joined by colons, logs it, and
 * returns it in upper case.
 */
package com.teltevan.solar.utils

import com.lx.permission.LogUtil
import java.util.Locale
import java.util.Random

object MacUtil {


    ////自定义格式
    fun randomMac(): String {
        val random = Random()
        val buffer = StringBuffer()

        buffer.append(String.format("%02x", random.nextInt(0xff)) + ":")
        buffer.append(String.format("%02x", random.nextInt(0xff)) + ":")
        buffer.append(String.format("%02x", random.nextInt(0xff)) + ":")
        buffer.append(String.format("%02x", random.nextInt(0xff)) + ":")
        buffer.append(String.format("%02x", random.nextInt(0xff)) + ":")
        buffer.append(String.format("%02x", random.nextInt(0xff)))
        LogUtil.e("${buffer}================")
        return buffer.toString().toUpperCase(Locale.ROOT)
    }
}
