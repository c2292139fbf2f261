/*
 * Completes a talk-mode switch once the status request returns. It sends a control command for the
 * chat, and only if that command succeeds does it flip the activity's talk-mode flag. It then
 * brings the hint, push-to-talk button, mute state and team audio flag in line with the new mode.
 * All state lives on NetworkChatActivity. As an (Int) -> Unit, this class is passed to
 * getStatusData by TalkModeToggleClickConsumer.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.sendControlCommand
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager

/**
 * Status step of the talk-mode button, called with the status the backend was asked for.
 */
class TalkModeStatusCallback(private val activity: NetworkChatActivity) : (Int) -> Unit {

    override fun invoke(requestStatus: Int) {
        // Asks for status 1 to switch on and 0 to switch off. The command byte is 66
        // for 1 and 65 otherwise, and the group toggle uses the same 65.
        sendControlCommand(activity.chatId, if (requestStatus == 1) 66.toByte() else 65.toByte()) {
            onSuccess {
                // The mode flips only after the command succeeds, and everything
                // below reads the new value.
                activity.setTalkMode(!activity.isTalkModeOn)
                // The voice line is switched off in both directions.
                activity.setVoiceLine(false)
                activity.findViewById<TextView>(R.id.chat_hint).text =
                    activity.getString(if (activity.isTalkModeOn) R.string.network_chat_hint1 else R.string.weikaimoshi)
                // Turning the mode on records this account's accid, and turning it off clears it.
                // The click handler compares against this value before allowing another switch.
                activity.modeMaster = if (activity.isTalkModeOn) PreferencesUtils.getString(activity, "accid", "") else ""
                if (activity.isTalkModeOn) {
                    // Turning the mode on unmutes the group and the local mic and audio through
                    // the activity. The engine-level mute after both branches still applies.
                    activity.setMuteAll(false)
                    activity.setLocalMicMute(false)
                    activity.setLocalAudioMute(false)
                    activity.chatMode = "Intercom"
                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                    // The push-to-talk button appears only when more than one
                    // member is online.
                    if (activity.list.filter { obj -> obj.isOnline }.size > 1) {
                        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                    }
                    activity.checkFreedconn()
                    // The team audio flag follows the mode: it is enabled here and disabled in the
                    // off branch.
                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                } else {
                    activity.chatMode = "none"
                    activity.setMuteAll(true)
                    activity.setLocalMicMute(true)
                    activity.setLocalAudioMute(true)
                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                    // Hidden unconditionally when the mode turns off, whatever the online count.
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                }
                // Runs after either branch, so local audio always ends muted here.
                AVChatManager.getInstance().muteLocalAudio(true)
                // Sends "0" when talk mode is now on and "1" when it is off.
                activity.getAllStatusData(if (activity.isTalkModeOn) "0" else "1")
            }
        }
    }
}
