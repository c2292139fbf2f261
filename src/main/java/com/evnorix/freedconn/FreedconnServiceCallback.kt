/*
 * Installs a service-connected handler that tests each connected device's MAC for any of the three
 * Freedconn substrings. It shows a long toast asking to use Freedconn products for every device
 * that fails the test, so two foreign devices produce two toasts. Unlike BluetoothStatusCallback,
 * it reports nothing back to a caller.
 */
package com.evnorix.freedconn

import android.widget.Toast
import com.evnorix.utils.BluetoothHelper
import com.evnorix.utils._ServiceListener

internal class FreedconnServiceCallback(private val activity: NetworkChatActivity) : (_ServiceListener) -> Unit {
        override fun invoke(listener: _ServiceListener) {
            listener.onServiceConnected { profile, proxy ->
                val devices = proxy.connectedDevices
                // With a null or empty device list, no toast appears.
                if (devices != null && devices.isNotEmpty()) {
                    for (device in devices) {
                        val mac = device.address
                        if (mac.contains("D0:D9:4F") ||
                                mac.contains("00:1D:DF") ||
                                mac.contains("0C:02:5B")) {
                            // SUCCESS
                        } else {
                            val toast = Toast.makeText(activity, "请使用 Freedconn 产品", Toast.LENGTH_LONG)
                            toast.show()
                        }
                    }
                }
                // Requires BluetoothHelper.adapter to be non-null. The proxy is released after the
                // check in every case.
                BluetoothHelper.adapter!!.closeProfileProxy(profile, proxy)
            }
        }
    }
