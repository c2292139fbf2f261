/*
 * Toggles local mic mute on each RxJava click, only when the chat dialog is hidden, isLocalAllMute
 * is false, chatMode isn't "none" and a team call is active.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import com.evnorix.chatkit.TeamAVChatProfile
import io.reactivex.functions.Consumer

class LocalMuteClickConsumer<T>
constructor(
    private val clickedView: View,
    private val activity: NetworkChatActivity
) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(aVoid: Any) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            if (activity.isLocalAllMute || activity.chatMode == "none") {
                return
            }
            if (!TeamAVChatProfile.sharedInstance().isTeamAVChatting()) {
                return
            }
            // The voice line check below reads the new mute state, so it stays off when muted and
            // follows isGroupModeOn when unmuted.
            activity.setLocalMicMute(!activity.isLocalMute)
            if (activity.isLocalMute) {
                activity.setVoiceLine(false)
            } else {
                activity.setVoiceLine(activity.isGroupModeOn)
            }
        }

    }

}
