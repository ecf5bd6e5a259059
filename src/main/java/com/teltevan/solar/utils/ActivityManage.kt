/*
 * Keeps the app's current activity in one shared instance through a weak reference, so tracking it
 * does not keep a finished activity alive. showLoading acts only when the given activity equals
 * the stored one, so setCurrentActivity must run first.
 */
package com.teltevan.solar.utils

import android.app.Activity
import com.lordetor.rmremote.base.BaseActivity
import java.lang.ref.WeakReference

/**
 * 当前activity管理类
 */
class ActivityManage private constructor() {

    private var currentWeakReference: WeakReference<Activity>? = null

    fun getCurrentActivity(): Activity? {
        return  currentWeakReference?.get()
    }

    fun setCurrentActivity(activity: Activity?) {
        // Passing null still stores a new WeakReference, whose get() then returns null.
        currentWeakReference = WeakReference(activity)
    }

    @Synchronized
    fun showLoading(activity: BaseActivity, msg: String?=null) {
        val currentActivity = getCurrentActivity()
        if (currentActivity != null && currentActivity == activity) {
            activity.showLoading(msg)
        }
    }

    /**
     * 关闭loading
     */
    fun hideLoading(activity: BaseActivity) {
        // Unlike showLoading, any activity closes its own loading, even after another became
        // current.
        activity.hideLoading()
    }

    companion object {
        private val mInstance = ActivityManage()

        fun instatnce(): ActivityManage {
            return mInstance
        }
    }
}
