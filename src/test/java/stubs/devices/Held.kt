package stubs.devices

/** What a stand-in device holds now, read by the tests. */
val StandInDevice.asleep: Boolean get() = sleeping

fun StandInDevice.page(n: Int): ByteArray = eeprom[n].clone()
