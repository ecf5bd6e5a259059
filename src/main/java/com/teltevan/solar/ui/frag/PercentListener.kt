/*
 * Wheel picker listener whose submit callback ignores the chosen integers.
 */
package com.teltevan.solar.ui.frag

import cn.qqtheme.framework.picker.WheelPicker

class PercentListener : WheelPicker.OnWheelListener<IntArray>{
    override fun onSubmit(
        result: IntArray
    ) {

    }

}
