/*
 * Tells whether a headset is connected through the device's default Bluetooth adapter.
 */
package com.evnorix.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile

/**
 * 功能: 蓝牙工具
 */
object BluetoothHelper {
    /**
     * The device's default adapter, null where there is no Bluetooth.
     */
    @Suppress("DEPRECATION")
    val adapter: BluetoothAdapter?
        get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * True when Bluetooth is on and a headset is connected. Without the permission it is false.
     */
    fun isBluetoothConnected(): Boolean = runCatching {
        // A null adapter ends in false through the elvis operator. The profile state is only asked
        // for once the adapter is enabled.
        adapter?.let {
            it.isEnabled && it.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
        } ?: false
    }.getOrDefault(false)
}
