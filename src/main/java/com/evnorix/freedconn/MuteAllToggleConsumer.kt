/*
 * Toggles room-wide mute on click when no chat dialog is open and chat mode is not "none". It
 * first calls getAllStatusData with the target state, then in the callback either restores or
 * silences mic, audio, voice line, team AV and the push-to-talk button.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Consumer

class MuteAllToggleConsumer<T>(private val clickedView: View, private val activity: NetworkChatActivity) : Consumer<Any> {

    override fun accept(t: Any?) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE && activity.chatMode != "none") {
            // "0" is sent when currently all-muted, meaning unmute, and "1" otherwise. The branch
            // choice happens later, inside the callback.
            activity.getAllStatusData(if (activity.isLocalAllMute) "0" else "1"){
                if (activity.isLocalAllMute) {
                    activity.setMuteAll(false)
                    activity.setLocalMicMute(false)
                    activity.setLocalAudioMute(false)
                    activity.setVoiceLine(activity.isGroupModeOn)
                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                    activity.checkFreedconn()
                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                    if (activity.chatMode == "group") {
                        val accid = PreferencesUtils.getString(activity, "accid", "")
                        val priority = activity.list.firstOrNull { it.mobile == accid }?.priority ?: ""
                        // A member missing from the list gets priority "", so only the room-master
                        // match can show the button.
                        val isShow = accid == activity.roomMaster || priority == "0"
                        // The button needs at least two online members: with 2 online it shows,
                        // with 1 it stays hidden.
                        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = if (isShow && activity.list.filter { it.isOnline }.size > 1) View.VISIBLE else View.INVISIBLE
                    } else if (activity.list.filter { it.isOnline }.size > 1) {
                        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                    }
                } else {
                    // The mute path silences mic, audio and voice line, hides push-to-talk, and
                    // disables team AV.
                    activity.setMuteAll(true)
                    activity.setLocalMicMute(true)
                    activity.setLocalAudioMute(true)
                    activity.setVoiceLine(false)
                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                }
            }
        }
    }

}
