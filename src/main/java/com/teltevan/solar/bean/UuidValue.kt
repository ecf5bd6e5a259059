/*
 * Groups a manufacturer code with the write and notify characteristic UUIDs.
 */
package com.teltevan.solar.bean

import java.util.UUID

data class UuidValue(
    val manufacturer: Int,
    val characteristicWrite: UUID,
    val characteristicNotify: UUID
)
