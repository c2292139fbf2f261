/*
 * After a successful send, marks the local account as the mic holder, shows the mic-done hint and
 * enables PTT voice.
 */
package com.evnorix.freedconn

import android.widget.TextView
import com.evnorix.utils.PreferencesUtils

internal class NetworkChatSendSuccessCallback(private val activity:NetworkChatActivity) : (Void?)->Unit {
    override fun invoke(result: Void?) {
        activity.isMicHolding = true
        // Other handlers compare this value with the local accid to decide whether the local user
        // holds the mic.
        activity.holdingMaster = PreferencesUtils.getString(activity, "accid", "")
        activity.findViewById<TextView>(R.id.chat_dialog_hint).text = activity.getString(R.string.network_chat_mic_done)
        activity.setPttVoice(true)
        activity.setVoiceLine(false)
    }
}
