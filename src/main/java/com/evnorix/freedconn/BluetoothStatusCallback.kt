/*
 * Installs a service-connected handler on a _ServiceListener. When the profile proxy connects,
 * each connected device's MAC is tested for any of three substrings. The event is called once per
 * device, with true on a match and false otherwise, so several devices give several calls.
 */
package com.evnorix.freedconn

import com.evnorix.utils.BluetoothHelper
import com.evnorix.utils._ServiceListener

internal class BluetoothStatusCallback(private val event: (success: Boolean) -> Unit) :
        (_ServiceListener) -> Unit {
            override fun invoke(listener: _ServiceListener) {
                listener.onServiceConnected { profile, proxy ->
                    val devices = proxy.connectedDevices
                    // A null or empty device list means the event is never called.
                    if (devices != null && devices.isNotEmpty()) {
                        devices.forEach { device ->
                            val mac = device.address
                            // Freedconn 设备的 MAC 前缀
                            if (mac.contains("D0:D9:4F") ||
                                    mac.contains("00:1D:DF") ||
                                    mac.contains("0C:02:5B")) {
                                event.invoke(true)
                            } else {
                                event.invoke(false)
                            }
                        }
                    }
                    // Requires BluetoothHelper.adapter to be non-null. The proxy is closed whether
                    // or not any device matched.
                    BluetoothHelper.adapter!!.closeProfileProxy(profile, proxy)
                }
            }
        }
