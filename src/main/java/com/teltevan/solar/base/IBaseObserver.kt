/*
 * Callback type that BaseSubject stores; it takes data through response.
 */
package com.teltevan.solar.base

interface IBaseObserver<T> {
    fun response(data: T)
}
