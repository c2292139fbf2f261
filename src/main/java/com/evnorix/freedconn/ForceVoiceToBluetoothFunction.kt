/*
 * Maps each Long tick, whose value is ignored, to whether Bluetooth is connected.
 */
package com.evnorix.freedconn

import com.evnorix.utils.BluetoothHelper
import io.reactivex.functions.Function

object ForceVoiceToBluetoothFunction : Function<Long, Boolean> {
    override fun apply(t: Long): Boolean {
        return BluetoothHelper.isBluetoothConnected()
    }

}
