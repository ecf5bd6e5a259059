/*
 * Base RelativeLayout for custom widgets. Each constructor inflates the layout from getLayoutId
 * into the group from getViewGroup.
 */
package com.lordetor.rmremote.base

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout

abstract class BaseWidgetView : RelativeLayout {

    abstract fun getLayoutId(): Int
    abstract fun getViewGroup(): ViewGroup

    constructor(context: Context) : super(context) {
        // Both abstract methods run inside the superclass constructor, before subclass properties
        // are initialised, so their implementations must not read those properties.
        inflate(context, getLayoutId(), getViewGroup())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, getLayoutId(), getViewGroup())
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, getLayoutId(), getViewGroup())
    }
}
