/*
 * Toggles local audio mute when its control is clicked, but acts only while the chat dialog is
 * hidden, all-mute is off, the chat mode is not "none" and a team call is running.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout

import com.evnorix.chatkit.TeamAVChatProfile

import io.reactivex.functions.Consumer

class AudioMuteClickConsumer<T>(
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
                activity.setLocalAudioMute(!activity.isLocalAudioMute)
            }
        }
    }
}
