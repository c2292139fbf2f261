/*
 * Toggles the local microphone mute on click, unless the dialog is shown, all local audio is
 * muted, or no chat mode is active.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import com.evnorix.chatkit.TeamAVChatProfile
import io.reactivex.functions.Consumer

class NetworkChatActivity4OneClick3<T>(
    private val clickedView: View,
    private val activity: NetworkChatActivity
) : Consumer<T> {

    override fun accept(t: T) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE) {
            return
        }
        if (activity.isLocalAllMute) {
            return
        }
        if (activity.chatMode == "none") {
            return
        }
        //切换本地静音
        if (TeamAVChatProfile.sharedInstance().isTeamAVChatting) {
            activity.setLocalMicMute(!activity.isLocalMute)
            // The voice line goes off when muted. Once unmuted, it comes back only if group mode
            // is on.
            if (activity.isLocalMute)
                activity.setVoiceLine(false)
            else
                activity.setVoiceLine(activity.isGroupModeOn)
        }
    }
}
