/*
 * Provides one shared GroupUtil, created lazily and thread-safely through double-checked locking;
 * the class holds no other state or behaviour.
 */
package com.teltevan.solar.utils

class GroupUtil private constructor() {
    companion object {
        //双重检测机制
        @Volatile
        private var groupUtil: GroupUtil? = null

        fun instance(): GroupUtil {
            if (groupUtil == null) {
                synchronized(this) {
                    // Checked again under the lock because another thread may have created the
                    // instance while this one waited.
                    if (groupUtil == null) {
                        groupUtil = GroupUtil()
                    }
                }
            }
            return groupUtil!!
        }

    }

}
