package ir.calrato.omidiptv.start

import java.net.BindException

/**
 * The stand-in where the scans look for it: port 81 is fixed in the discovery code, and 127.0.0.1
 * lies in the loopback subnets the tests give the device.
 */
object Port81 {
    const val ADDRESS = "http://127.0.0.1:81"

    fun start() {
        try {
            server.HotelServer.start(81)
        } catch (e: BindException) {
            // Already up: started by an earlier test in this JVM.
        }
    }
}
