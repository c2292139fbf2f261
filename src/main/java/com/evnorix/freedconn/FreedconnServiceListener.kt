/*
 * Once the Bluetooth profile service connects, checks each connected device's address against
 * three hard-coded fragments. For every device that matches none of them, it shows a long warning
 * toast, and it then closes the profile proxy.
 */
package com.evnorix.freedconn

import android.widget.Toast
import com.evnorix.utils.BluetoothHelper
import com.evnorix.utils._ServiceListener

class FreedconnServiceListener(private val chatActivity: NetworkChatActivity) :
        (_ServiceListener) -> Unit {
    override fun invoke(listener: _ServiceListener) {
        listener.onServiceConnected { profile, proxy ->
            val devices = proxy.connectedDevices
            if (devices != null && devices.isNotEmpty()) {
                for (device in devices) {
                    val address = device.address
                    // One toast appears per non-matching device, so two unknown devices show it
                    // twice, while a null or empty list shows nothing.
                    if (!(address.contains("D0:D9:4F") || address.contains("00:1D:DF") || address.contains(
                                "0C:02:5B"
                            ))) {
                        val mToast = Toast.makeText(
                                chatActivity,
                                "请使用 Freedconn 产品",
                                Toast.LENGTH_LONG
                        )
                        mToast.show()
                    }
                }
            }
            // Closed whether or not any device matched, and the !! throws if the adapter is null.
            BluetoothHelper.adapter!!.closeProfileProxy(profile, proxy)
        }
    }

}
