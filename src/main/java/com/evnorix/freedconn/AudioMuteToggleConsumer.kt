/*
 * Flips the local audio mute flag on each click event, but only when no chat dialog is showing,
 * all-mute is off, chat mode is not "none", and a team AV chat is running. The clicked view and
 * the type parameter are stored but not read.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import com.evnorix.chatkit.TeamAVChatProfile
import io.reactivex.functions.Consumer

class AudioMuteToggleConsumer<T>(private val clickedView: View, private val activity: NetworkChatActivity) : Consumer<Any> {

    override fun accept(t: Any?) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE && !activity.isLocalAllMute && activity.chatMode != "none") {
            val teamAVChatProfile = TeamAVChatProfile.sharedInstance()
            if (teamAVChatProfile.isTeamAVChatting) {
                // The new state is the inverse of the current flag, so repeated clicks alternate
                // between muted and unmuted.
                activity.setLocalAudioMute(!activity.isLocalAudioMute)
            }
        }
    }
}
