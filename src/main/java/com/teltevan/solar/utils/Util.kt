package com.teltevan.solar.utils

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.view.View
import com.teltevan.solar.AppContext
import com.teltevan.solar.bean.TaskData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Util {
    companion object {

        private var toneGenerator: ToneGenerator? = null

        /**
         * 防重复点击：the view ignores taps until delay ms have passed.
         */
        fun clickItemDelay(view: View?, delay: Long) {
            if (view == null) return
            view.isClickable = false
            view.postDelayed({ view.isClickable = true }, delay)
        }

        /**
         * Language code of the current locale, e.g. "zh" or "en".
         */
        fun getCurLang(context: Context?): String {
            val locale = context?.resources?.configuration?.locale ?: Locale.getDefault()
            return locale.language
        }

        fun getCurrentTime(): String {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        }

        fun getScreenWidth(context: Context): Int {
            return ScreenUtil.getScreenWidth(context)
        }

        fun getVersionName(): String {
            val context = AppContext.getInstance()
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        }

        /**
         * Prepares the short beep played on clicks and when a device's services are found.
         */
        fun initSound() {
            if (toneGenerator == null) {
                toneGenerator = try {
                    ToneGenerator(AudioManager.STREAM_SYSTEM, 80)
                } catch (e: RuntimeException) {
                    null
                }
            }
        }

        fun playSound() {
            toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 100)
        }

        /**
         * Runs the tasks in order on the calling thread, waiting each task's delayMs after it.
         */
        fun taskRun(tasks: List<TaskData>) {
            for (taskData in tasks) {
                taskData.task.run()
                if (taskData.delayMs > 0) Thread.sleep(taskData.delayMs)
            }
        }
    }
}
