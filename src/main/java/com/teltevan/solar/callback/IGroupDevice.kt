/*
 * Callback that receives a list of GroupValue entries through onGetGroupList.
 */
package com.teltevan.solar.callback

import com.teltevan.solar.bean.GroupValue
import java.util.ArrayList

interface IGroupDevice {
    fun onGetGroupList(groupList: ArrayList<GroupValue>)
}
