/*
 * Toggles local audio mute on a click, but only when the chat_dialog overlay is hidden, local
 * all-mute is off, chatMode is not "none" and a team AV chat is running; otherwise the click is
 * silently dropped.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import com.evnorix.chatkit.TeamAVChatProfile
import io.reactivex.functions.Consumer

class LocalAudioToggleClick(private val clickedView: View, val chatActivity: NetworkChatActivity) : Consumer<Any> {

    override fun accept(t: Any?) {
        if (chatActivity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE
            && !chatActivity.isLocalAllMute
            && chatActivity.chatMode != "none"
        ) {
            if (TeamAVChatProfile.sharedInstance().isTeamAVChatting) {
                chatActivity.setLocalAudioMute(!chatActivity.isLocalAudioMute)
            }
        }
    }

}
