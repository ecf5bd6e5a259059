/*
 * Lazily created singleton holding three nullable RxCallback slots that other code assigns and
 * reads; all start null.
 */
package com.teltevan.solar.callback

class Callbacks private constructor() {
    companion object {
        @Volatile
        private var callbacks: Callbacks? = null

        fun instance(): Callbacks {
            // The unlocked check skips synchronizing once the instance exists; the inner check
            // stops two threads from both constructing it.
            if (callbacks == null) {
                synchronized(Callbacks::class.java) {
                    if (callbacks == null) {
                        callbacks = Callbacks()
                    }
                }
            }
            return callbacks!!
        }
    }

    var rxLogCallback: RxCallback? = null
    var rxLiveCallback: RxCallback? = null
    var rxParamsCallback: RxCallback? = null
}
