/*
 * Lets a caller pass the profile-proxy connected step as a lambda instead of implementing the
 * listener.
 */
package com.evnorix.utils

import android.bluetooth.BluetoothProfile

/**
 * BluetoothProfile.ServiceListener whose connected step is given as a block.
 */
class _ServiceListener : BluetoothProfile.ServiceListener {
    private var connected: ((profile: Int, proxy: BluetoothProfile) -> Unit)? = null

    fun onServiceConnected(listener: (profile: Int, proxy: BluetoothProfile) -> Unit) {
        connected = listener
    }

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        connected?.invoke(profile, proxy)
    }

    /**
     * A disconnect is ignored and no block is called.
     */
    override fun onServiceDisconnected(profile: Int) {}
}
