/*
 * A row view that inflates item_ble_single into itself and shows a BleRssiDevice's display name
 * and raw RSSI number. isSelect and bleRssiDevice are held for callers to set and read, and
 * setData does not store its argument in the field.
 */
package com.teltevan.solar.widge

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.teltevan.solar.R
import com.teltevan.solar.bean.BleRssiDevice

class BleSingleItemView : RelativeLayout {

    var isSelect =false
    var bleRssiDevice:BleRssiDevice? = null

    constructor(context:Context): super(context) {
        inflate(context,R.layout.item_ble_single,this)
    }

    constructor(context:Context,attrs:AttributeSet):super(context,attrs){
        inflate(context,R.layout.item_ble_single,this)
    }

    constructor(context:Context,attrs:AttributeSet,defStyle:Int):super(context,attrs,defStyle){
        inflate(context,R.layout.item_ble_single,this)
    }


    fun setData(bleRssiDevice: BleRssiDevice){
        // Shows the alias if it is non-empty, otherwise the Bluetooth name.
        if(TextUtils.isEmpty(bleRssiDevice.deviceAlias)){
            findViewById<TextView>(R.id.tvDevName).text = bleRssiDevice.bleName
        }else{
            findViewById<TextView>(R.id.tvDevName).text = bleRssiDevice.deviceAlias
        }
        findViewById<TextView>(R.id.tvDevRssi).text = bleRssiDevice.rssi.toString()
    }

    /**
     * Bands in dBm: 0 to -80 gives rssi4, down to -90 gives rssi3, and down to -100 gives rssi2;
     * for example -95 gives rssi2, and a positive value gives rssi1.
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
