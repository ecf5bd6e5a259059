/*
 * Mutable holder of a GroupKey, built by default from 0 and the GROUP connect key, together with
 * its GroupValue list.
 */
package com.teltevan.solar.bean

import com.teltevan.solar.enums.EConnectType

class ConnectData {
    var connectKey: GroupKey = GroupKey(0, EConnectType.GROUP.key)
    var connectValueList: ArrayList<GroupValue> = arrayListOf()
    override fun toString(): String {
        return "ConnectData(connectKey=${connectKey}, connectValueList=${connectValueList})"
    }
}
