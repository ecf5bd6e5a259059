package com.teltevan.solar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.callback.Callbacks
import com.teltevan.solar.ui.activity.MainActivity
import com.teltevan.solar.ui.activity.SplashActivity
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.ScUtil
import com.teltevan.solar.utils.SlUtil
import com.teltevan.solar.utils.UuidUtil
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.devices.StandInDevices
import java.lang.reflect.Modifier
import java.time.Duration

/** What a user does with the phone in the tests: start the app, wait, tap rows, follow started screens. */
object Phone {
    fun grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets time pass in steps, so that background threads (queued sends) and the main looper take turns. */
    fun run(ms: Long, step: Long = 100) {
        var t = 0L
        while (t < ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(10)
            t += step
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A phone just switched on: the app's singletons and the event bus start empty, as in a new process. */
    fun reset() {
        for (cls in listOf(BleUtil::class.java, ScUtil::class.java, SlUtil::class.java, Callbacks::class.java, EventBus::class.java)) {
            for (f in cls.declaredFields) if (Modifier.isStatic(f.modifiers) && f.type == cls) {
                f.isAccessible = true; f.set(null, null)
            }
        }
        UuidUtil.curUuidMap.clear()
    }

    /** The launcher: stand-in devices on the air, SplashActivity, then the MainActivity it starts. */
    fun launch(): MainActivity {
        reset()
        grantAll()
        StandInDevices.install(RuntimeEnvironment.getApplication())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2000)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        run(1000)
        return main
    }

    /** Starts the activity that [from] asked for last. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}, not ${cls.name}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun deviceList(main: Activity): RecyclerView = main.findViewById(R.id.rvDeviceList)

    fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE && v.text.isNotEmpty()) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
