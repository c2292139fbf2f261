/*
 * On a successful grab, marks the local account as mic holder, shows the mic-done hint, turns PTT
 * voice on and hides the voice line.
 */
package com.evnorix.freedconn

import android.widget.TextView
import com.evnorix.utils.PreferencesUtils

internal class GrabSucceeded(private val handler: GrabCommandHandler) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        handler.activity.isMicHolding = true
        // OnPttUpAction compares this stored accid against holdingMaster to decide whether
        // releasing the PTT must cancel the hold.
        handler.activity.holdingMaster = PreferencesUtils.getString(handler.activity, "accid", "")
        val dialogHint = handler.activity.findViewById<TextView>(R.id.chat_dialog_hint)
        dialogHint.text = handler.activity.getString(R.string.network_chat_mic_done)
        handler.activity.setPttVoice(true)
        handler.activity.setVoiceLine(false)
    }
}
