/*
 * A list row view that inflates item_group_list into itself in every constructor and fills in a
 * device's name and signal strength from a BleRssiDevice.
 */
package com.teltevan.solar.widge

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.teltevan.solar.R
import com.teltevan.solar.bean.BleRssiDevice

class BleGroupItemView : RelativeLayout {

    constructor(context:Context): super(context) {
        inflate(context,R.layout.item_group_list,this)
    }

    constructor(context:Context,attrs:AttributeSet):super(context,attrs){
        inflate(context,R.layout.item_group_list,this)
    }

    constructor(context:Context,attrs:AttributeSet,defStyle:Int):super(context,attrs,defStyle){
        inflate(context,R.layout.item_group_list,this)
    }


    fun setData(bleRssiDevice: BleRssiDevice){
        // The alias wins when set; a null or empty alias falls back to the Bluetooth name.
        if(TextUtils.isEmpty(bleRssiDevice.deviceAlias)){
            findViewById<TextView>(R.id.tvDevName).text = bleRssiDevice.bleName
        }else{
            findViewById<TextView>(R.id.tvDevName).text = bleRssiDevice.deviceAlias
        }
        findViewById<TextView>(R.id.tvDevRssi).text = "${bleRssiDevice.rssi}"
    }

    /**
     * Maps an RSSI in dBm to one of four drawables: for example -85 falls in the second band and
     * gives rssi3, while anything below -100 or above 0 gives rssi1.
     */
    private fun getRssiRes(rssi:Int):Int{
        var result = R.drawable.rssi4
        if(-80<=rssi&&rssi<=0){
            result = R.drawable.rssi4
        }else if(-90<=rssi&&rssi<-80){
            result = R.drawable.rssi3
        }else if(-100<=rssi&&rssi<-90){
            result = R.drawable.rssi2
        }else{
            result = R.drawable.rssi1
        }
        return result
    }
}
