/*
 * Base fragment that turns Fragment lifecycle callbacks into optional onSub* hooks and inflates
 * its layout only once per instance. The order runs onSubCreate, onSubLayout, onSubViewCreated,
 * then onSubListener before onSubData. onSubResume runs after super.onResume, onSubPause before
 * super.onPause, and onSubDestroy after super.onDestroy. Toasts go to the host BaseActivity.
 */
package com.teltevan.solar.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lordetor.rmremote.base.BaseActivity

import org.jetbrains.anko.AnkoLogger

abstract class BaseFrag : Fragment(), AnkoLogger {
    /**
     * The JvmName renames keep these accessors from clashing with Fragment's own getContext and
     * getTag methods on the JVM.
     */
    @get:JvmName("getHostActivity") @set:JvmName("setHostActivity")
    protected lateinit var context: BaseActivity

    protected var rootView: View? = null
    @get:JvmName("getTag2") @set:JvmName("setTag2")
    var tag: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails if the host activity is not a BaseActivity, so every host must extend it.
        context = activity as BaseActivity
        onSubCreate(savedInstanceState)
    }

    open fun onSubCreate(savedInstanceState: Bundle?) {

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = onSubLayout()
        // A zero or negative layout resource id is refused at once.
        if (layout <= 0) {
            throw RuntimeException("Layout files can not be empty")
        }
        // If the view is created again, the first inflated rootView is returned as it is, with no
        // new inflation.
        if (rootView == null) {
            rootView = inflater.inflate(layout, container, false)
        }
        return rootView
    }

    protected abstract fun onSubLayout(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onSubViewCreated()
    }

    protected open fun onSubViewCreated() {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onSubListener()
        onSubData()
    }


    override fun onResume() {
        super.onResume()
        onSubResume()
    }

    open fun onSubResume() {

    }

    override fun onPause() {
        onSubPause()
        super.onPause()
    }

    open fun onSubPause() {

    }
    /**
     * 监听事件
     */
    protected open fun onSubListener() {

    }

    protected open fun onSubData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        onSubDestroy()

    }

    protected open fun onSubDestroy() {
    }

    /**
     * Works only after onCreate, which sets context.
     */
    fun showToast(msgId: Int) {
        context.showToast(msgId)
    }

    fun showToast(msg: String) {
        context.showToast(msg)
    }

}
