/*
 * Observer whose only reaction to each response is logging the received data through LogUtil.
 */
package com.teltevan.solar.observer

import com.teltevan.solar.base.IBaseObserver
import com.lx.permission.LogUtil

class RxObserver<T> : IBaseObserver<T> {
    override fun response(data: T) {
        LogUtil.e("RxObserver=" + data)
    }

}
