/*
 * Registers a connection handler on the given listener that routes AudioManager output for each
 * device on the Bluetooth profile proxy, either to SCO in communication mode or to speakerphone,
 * then closes the proxy.
 */
package com.evnorix.freedconn

import android.media.AudioManager
import android.os.SystemClock
import com.evnorix.utils.BluetoothHelper
import com.evnorix.utils._ServiceListener
import com.netease.nimlib.sdk.avchat.AVChatManager

internal class ForceVoiceToBluetooth2(private val am: AudioManager) : (_ServiceListener) -> Unit {
    override fun invoke(listener: _ServiceListener) {
        // Each device overwrites the routing, so if only the first of two connected devices
        // matches, the speaker wins.
        listener.onServiceConnected { profile, proxy ->
            proxy.connectedDevices?.takeIf {
                !it.isNullOrEmpty()
            }?.forEach {
                // Only devices with these MAC prefixes get audio routed over SCO; others fall back to the speaker
                if (it.address.startsWith("D0:D9:4F") || it.address.startsWith("00:1D:DF") || it.address.startsWith("0C:02:5B")) {
                    // Blocks the handler's thread for 800 ms before switching.
                    SystemClock.sleep(800)
                    am.isBluetoothScoOn = true
                    am.isSpeakerphoneOn = false
                    am.startBluetoothSco()
                    am.isSpeakerphoneOn = false
                    am.mode = AudioManager.MODE_IN_COMMUNICATION
                } else {
                    am.isBluetoothScoOn = false
                    am.isSpeakerphoneOn = true
                    am.stopBluetoothSco()
                    AVChatManager.getInstance().setSpeaker(true)
                }
            }
            // Also runs for a null or empty device list; throws if the helper's adapter is null.
            BluetoothHelper.adapter!!.closeProfileProxy(profile, proxy)
        }
    }
}
