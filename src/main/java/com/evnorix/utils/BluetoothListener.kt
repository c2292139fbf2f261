/*
 * Lets callers configure a new _ServiceListener in a lambda before requesting the profile proxy.
 */
package com.evnorix.utils

import android.bluetooth.BluetoothAdapter
import android.content.Context

fun BluetoothAdapter.getProfileProxy(context: Context, profile: Int, init: _ServiceListener.() -> Unit) {
    getProfileProxy(context, _ServiceListener().also { init(it) }, profile)
}
