/*
 * A view with no behaviour of its own that inflates view_load_more into itself; all three
 * constructors do so, so it looks the same whether built in code or from an XML layout.
 */
package com.teltevan.solar.widge

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.teltevan.solar.R

class LoadMoreView :RelativeLayout {

    constructor(context: Context):super(context){
        inflate(context, R.layout.view_load_more,this)
    }

    constructor(context: Context,attributeSet: AttributeSet):super(context,attributeSet){
        inflate(context, R.layout.view_load_more,this)
    }

    constructor(context: Context,attributeSet: AttributeSet,defStyle:Int):super(context,attributeSet,defStyle){
        inflate(context, R.layout.view_load_more,this)
    }

}
