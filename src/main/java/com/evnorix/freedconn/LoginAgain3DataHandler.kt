/*
 * Applies the chat state to the activity's screen and audio after a room join succeeds. It first
 * dismisses any open dialog, then sets talk or group mode and the hint text from chatMode. It then
 * sets muting and the push-to-talk button from the admin all-mute flag and the mode. Last, it
 * refreshes timing and online data and exchanges admin commands. The AVChatData argument is never
 * read, so a null value changes nothing.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evnorix.utils.DialogHelper
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData

internal class LoginAgain3DataHandler(private val outer: LoginAgain3Callback) : (AVChatData?) -> Unit {
    override fun invoke(avChatData: AVChatData?) {
        // Any exception from dismissing is dropped, so the rest of the update still runs.
        try {
            DialogHelper.dismissDialog()
        } catch (ignored: Exception) {
        }
        // A chatMode other than these three strings leaves the mode flags and the hint text
        // unchanged.
        when (outer.activity.chatMode) {
            "Intercom" -> {
                outer.activity.setTalkMode(true)
                outer.activity.setGroupMode(false)
                val textView = outer.activity.findViewById<TextView>(R.id.chat_hint)
                textView.text = outer.activity.getString(R.string.network_chat_hint1)
            }
            "group" -> {
                outer.activity.setTalkMode(false)
                outer.activity.setGroupMode(true)
                val textView = outer.activity.findViewById<TextView>(R.id.chat_hint)
                textView.text = outer.activity.getString(R.string.network_chat_hint2)
            }
            "none" -> {
                outer.activity.setTalkMode(false)
                outer.activity.setGroupMode(false)
                val textView = outer.activity.findViewById<TextView>(R.id.chat_hint)
                textView.text = "管理员未开启对讲模式"
            }
        }
        //管理员强制禁用对讲
        if (outer.activity.isLocalAllMute) {
            // Under the admin all-mute, every local mute flag is set and the voice line is turned
            // off, whatever chatMode is. The push-to-talk button gets icon34 and is hidden.
            outer.activity.setMuteAll(true)
            outer.activity.setLocalMicMute(true)
            outer.activity.setLocalAudioMute(true)
            outer.activity.setVoiceLine(false)
            outer.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
            outer.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
            AVChatManager.getInstance().muteLocalAudio(true)
        } else {
            // Without all-mute, only Intercom and group change audio, and in none mode the mute
            // flags and button stay as they were.
            when (outer.activity.chatMode) {
                "Intercom" -> {
                    outer.activity.setMuteAll(false)
                    outer.activity.setLocalMicMute(false)
                    outer.activity.setLocalAudioMute(false)
                    outer.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                    // The button is shown only when more than one list member is online; for
                    // example, 2 online shows it. With 0 or 1 its visibility is left as it was,
                    // not hidden.
                    val onlineData: List<*> = outer.activity.list.filter { it.isOnline }
                    if (onlineData.size > 1) {
                        outer.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                    }
                    outer.activity.checkFreedconn()
                    // Intercom keeps local audio muted even though the mute flags were just
                    // cleared.
                    AVChatManager.getInstance().muteLocalAudio(true)
                }
                "group" -> {
                    outer.activity.setMuteAll(false)
                    outer.activity.setLocalMicMute(false)
                    outer.activity.setLocalAudioMute(false)
                    outer.activity.setVoiceLine(true)
                    outer.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                    val onlineData: List<*> = outer.activity.list.filter { it.isOnline }
                    if (onlineData.size > 1) {
                        outer.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                    }
                    outer.activity.checkFreedconn()
                    // Group mode mutes or unmutes local audio to match the activity's isLocalMute.
                    AVChatManager.getInstance().muteLocalAudio(outer.activity.isLocalMute)
                }
            }
        }
        // These refreshes and admin-command calls run after every successful join, whatever the
        // mode or mute outcome.
        outer.activity.updateTiming()
        outer.activity.updateOnlineData()
        outer.activity.sendAdminCommand()
        outer.activity.checkAdminCommand()
    }
}
