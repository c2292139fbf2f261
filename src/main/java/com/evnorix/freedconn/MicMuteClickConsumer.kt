/*
 * Toggles local microphone mute on click under the same guards as audio mute, then updates the
 * voice line to match.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout

import com.evnorix.chatkit.TeamAVChatProfile

import io.reactivex.functions.Consumer

class MicMuteClickConsumer<T>(
    private val clickedView: View,
    private val activity: NetworkChatActivity
) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            if(activity.isLocalAllMute || activity.chatMode == "none") {
                return
            }
            if (TeamAVChatProfile.sharedInstance().isTeamAVChatting) {
                activity.setLocalMicMute(!activity.isLocalMute)
                // Reads the flag after the toggle. Muting always hides the voice line, and
                // unmuting shows it only if group mode is on.
                if(activity.isLocalMute) {
                    activity.setVoiceLine(false)
                }
                else {
                    activity.setVoiceLine(activity.isGroupModeOn)
                }
            }
        }
    }
}
