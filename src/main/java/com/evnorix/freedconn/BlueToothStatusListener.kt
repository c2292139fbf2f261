/*
 * Wraps a callback that, once the Bluetooth profile service connects, reports for each connected
 * device whether its address contains one of three hard-coded fragments. It then closes the
 * profile proxy.
 */
package com.evnorix.freedconn

import com.evnorix.utils.BluetoothHelper
import com.evnorix.utils._ServiceListener

class BlueToothStatusListener(private val event: (header: Boolean) -> Unit) :
        (_ServiceListener) -> Unit {
    override fun invoke(listener: _ServiceListener) {
        listener.onServiceConnected { profile, proxy ->
            val devices = proxy.connectedDevices
            // A null or empty device list never fires the event, and several devices fire it once
            // each.
            if (devices != null && devices.isNotEmpty()) {
                for (device in devices) {
                    val address = device.address
                    if (address.contains("D0:D9:4F") || address.contains("00:1D:DF") || address.contains(
                                    "0C:02:5B"
                            )) {
                        event.invoke(true)
                    } else {
                        event.invoke(false)
                    }
                }
            }
            BluetoothHelper.adapter!!.closeProfileProxy(profile, proxy)
        }
    }

}
