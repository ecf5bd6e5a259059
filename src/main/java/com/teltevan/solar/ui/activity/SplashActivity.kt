/*
 * Splash screen that scales its logo to full size over 1500 ms, then either finishes itself or
 * moves on to MainActivity.
 */
package com.teltevan.solar.ui.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.teltevan.solar.R
import com.lordetor.rmremote.base.BaseActivity

/**
 * 启动屏
 */
class SplashActivity : BaseActivity(), ViewPropertyAnimatorListener {

    override fun onSubLayout(): Int {
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, 0 is returned instead of the
        // splash layout id.
        val flag = intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT  != 0 //页面被带到前台时不加载布局
        if (flag) {
            return 0
        }
        return R.layout.activity_splash_eta
    }

    override fun onSubData() {
        // The activity is its own listener, so the end of this animation drives navigation.
        ViewCompat.animate(findViewById<LinearLayout>(R.id.llLogo))
            .scaleX(1.0f).scaleY(1.0f)
            .setListener(this)
            .setDuration(1500)
    }

    override fun onAnimationEnd(view: View?) {
        // If this activity is not the task root, isInterruptProcess is set and it finishes without
        // redirecting.
        if (!isTaskRoot) { //不是任务栈根时，直接销毁此页面
            isInterruptProcess = true
            finish()
            return
        }
        redirectNoParamAndFinish(MainActivity::class.java)

    }

    override fun onAnimationCancel(view: View?) { }

    override fun onAnimationStart(view: View?) { }

}
