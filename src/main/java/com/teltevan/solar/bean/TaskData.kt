/*
 * Pairs a Runnable task with a millisecond delay as one value.
 */
package com.teltevan.solar.bean

data class TaskData(
    val task: Runnable,
    val delayMs: Long
)
