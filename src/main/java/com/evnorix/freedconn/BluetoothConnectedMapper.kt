/*
 * Maps each tick, whose value is ignored, to whether BluetoothHelper reports a Bluetooth
 * connection.
 */
package com.evnorix.freedconn

import com.evnorix.utils.BluetoothHelper
import io.reactivex.functions.Function

object BluetoothConnectedMapper : Function<Long, Boolean> {
        override fun apply(it: Long): Boolean {
            return BluetoothHelper.isBluetoothConnected()
        }
    }
