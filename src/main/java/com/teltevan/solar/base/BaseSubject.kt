/*
 * Keeps a list of observers with no duplicates: register skips any already present, and unRegister
 * reports whether one was removed. Each subclass decides in notify how data reaches them.
 */
package com.teltevan.solar.base

abstract class BaseSubject<T>() {
    protected var iObservers = mutableListOf<IBaseObserver<T>>()

    fun isRegister(iBaseObserver: IBaseObserver<T>): Boolean {
        return iObservers.contains(iBaseObserver)
    }

    open fun register(iObserver: IBaseObserver<T>) {
        if (!iObservers.contains(iObserver)) {
            iObservers.add(iObserver)
        }
    }

    fun unRegister(iBaseObserver: IBaseObserver<T>): Boolean {
        return iObservers.remove(iBaseObserver)
    }

    abstract fun notify(data: T)
}
