/*
 * A row view that inflates item_select_type into itself in each constructor and carries a
 * selectType value, starting as ESelectType.LIST.data, for callers to set and read; the class
 * attaches no behaviour to it.
 */
package com.teltevan.solar.widge

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.teltevan.solar.R
import com.teltevan.solar.enums.ESelectType

class SelectTypeItemView : RelativeLayout {

    var selectType = ESelectType.LIST.data

    constructor(context:Context): super(context) {
        inflate(context,R.layout.item_select_type,this)
    }

    constructor(context:Context,attrs:AttributeSet):super(context,attrs){
        inflate(context,R.layout.item_select_type,this)
    }

    constructor(context:Context,attrs:AttributeSet,defStyle:Int):super(context,attrs,defStyle){
        inflate(context,R.layout.item_select_type,this)
    }

}
