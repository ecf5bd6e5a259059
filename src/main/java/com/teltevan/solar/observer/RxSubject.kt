/*
 * Subject subclass whose notify hands the same data synchronously to every observer in iObservers.
 */
package com.teltevan.solar.observer

import com.teltevan.solar.base.BaseSubject

class RxSubject<T> : BaseSubject<T>() {
    //通知所有的观察者
    public override fun notify(data: T) {
        for (iObserver in iObservers) {
            iObserver.response(data)
        }
    }
}
