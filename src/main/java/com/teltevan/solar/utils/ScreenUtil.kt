/*
 * Gives the display width in pixels from the context's resources.
 */
package com.teltevan.solar.utils

import android.content.Context

object ScreenUtil {

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
