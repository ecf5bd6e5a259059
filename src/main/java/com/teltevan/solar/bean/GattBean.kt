/*
 * Mutable holder for a manufacturer integer, one GATT service and five characteristic slots:
 * indicator, notify, write without response, write and read. Every field starts null.
 */
package com.teltevan.solar.bean

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

class GattBean {
    var manufacturer: Int? = null//厂商

    var service: BluetoothGattService? = null//服务

    var characteristicIndicator: BluetoothGattCharacteristic? = null//Indicator特征值

    var characteristicNotify: BluetoothGattCharacteristic? = null//Notify 特征值

    var characteristicWriteNoResponse: BluetoothGattCharacteristic? = null//WriteNoResponse 特征值

    var characteristicWrite: BluetoothGattCharacteristic? = null//Write 特征值

    var characteristicRead: BluetoothGattCharacteristic? = null//Read 特征值
}
