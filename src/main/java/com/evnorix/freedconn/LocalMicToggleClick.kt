/*
 * Toggles the local microphone mute on a click when the chat_dialog overlay is hidden, local
 * all-mute is off, chatMode is not "none" and a team AV chat is running, then updates the voice
 * line to match.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import com.evnorix.chatkit.TeamAVChatProfile
import io.reactivex.functions.Consumer

class LocalMicToggleClick(private val clickedView: View, val chatActivity: NetworkChatActivity) : Consumer<Any> {
    override fun accept(t: Any?) {
        if (chatActivity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE
            && !chatActivity.isLocalAllMute
            && chatActivity.chatMode != "none"
        ) {
            if (TeamAVChatProfile.sharedInstance().isTeamAVChatting) {
                chatActivity.setLocalMicMute(!chatActivity.isLocalMute)
                // Reads isLocalMute after the toggle: a muted mic always hides the voice line, and
                // an unmuted one shows it only in group mode.
                if (chatActivity.isLocalMute) {
                    chatActivity.setVoiceLine(false)
                } else {
                    chatActivity.setVoiceLine(chatActivity.isGroupModeOn)
                }
            }
        }
    }
}
