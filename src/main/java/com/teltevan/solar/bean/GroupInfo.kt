/*
 * Holds one group key with its values; sorting orders groups by ascending key id.
 */
package com.teltevan.solar.bean

class GroupInfo(val groupKey: GroupKey, val groupValueList: ArrayList<GroupValue>):Comparable<GroupInfo>{
    /**
     * The sign of the id difference gives the order; for example, ids 5 and 3 yield 2.
     */
    override fun compareTo(other: GroupInfo): Int = (groupKey.id - other.groupKey.id).toInt()

    override fun toString(): String = "GroupInfo(groupKey=$groupKey, groupValueList=$groupValueList)"
}
