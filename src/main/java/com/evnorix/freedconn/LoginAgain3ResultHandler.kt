/*
 * Applies the chat state to the activity after the room, created when the first join returned 404,
 * has been joined. The activity is reached through five outer links: the join callback, the
 * channel-info handler, the create-room callback, the error handler, then the callback holding the
 * activity. The steps match LoginAgain3DataHandler: dismiss the dialog, set the mode and hint, set
 * muting and the push-to-talk button, then refresh and exchange admin commands.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evnorix.utils.DialogHelper
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData

internal class LoginAgain3ResultHandler(private val outer: LoginAgain3AVChatCallback) : (AVChatData?) -> Unit {
    override fun invoke(avChatData: AVChatData?) {
        try {
            // Any exception from dismissing the dialog is dropped, so the state update below
            // always runs.
            DialogHelper.dismissDialog()
        } catch (ignored: Exception) {
        }
        // Intercom sets talk mode, group sets group mode, and none clears both and shows a fixed
        // hint. Any other value changes nothing here.
        when (outer.outer.outer.outer.outer.activity.chatMode) {
            "Intercom" -> {
                outer.outer.outer.outer.outer.activity.setTalkMode(true)
                outer.outer.outer.outer.outer.activity.setGroupMode(false)
                val textView = outer.outer.outer.outer.outer.activity.findViewById<TextView>(R.id.chat_hint)
                textView.text = outer.outer.outer.outer.outer.activity.getString(R.string.network_chat_hint1)
            }
            "group" -> {
                outer.outer.outer.outer.outer.activity.setTalkMode(false)
                outer.outer.outer.outer.outer.activity.setGroupMode(true)
                val textView = outer.outer.outer.outer.outer.activity.findViewById<TextView>(R.id.chat_hint)
                textView.text = outer.outer.outer.outer.outer.activity.getString(R.string.network_chat_hint2)
            }
            "none" -> {
                outer.outer.outer.outer.outer.activity.setTalkMode(false)
                outer.outer.outer.outer.outer.activity.setGroupMode(false)
                val textView = outer.outer.outer.outer.outer.activity.findViewById<TextView>(R.id.chat_hint)
                textView.text = "管理员未开启对讲模式"
            }
        }
        //管理员强制禁用对讲
        if (outer.outer.outer.outer.outer.activity.isLocalAllMute) {
            // With the admin all-mute set, every local mute flag is on, the voice line is off and
            // push-to-talk is hidden with icon34, in any mode.
            outer.outer.outer.outer.outer.activity.setMuteAll(true)
            outer.outer.outer.outer.outer.activity.setLocalMicMute(true)
            outer.outer.outer.outer.outer.activity.setLocalAudioMute(true)
            outer.outer.outer.outer.outer.activity.setVoiceLine(false)
            outer.outer.outer.outer.outer.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
            outer.outer.outer.outer.outer.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
            AVChatManager.getInstance().muteLocalAudio(true)
        } else {
            // Without all-mute, none mode and unknown modes leave the mute flags, voice line and
            // button untouched.
            when (outer.outer.outer.outer.outer.activity.chatMode) {
                "Intercom" -> {
                    outer.outer.outer.outer.outer.activity.setMuteAll(false)
                    outer.outer.outer.outer.outer.activity.setLocalMicMute(false)
                    outer.outer.outer.outer.outer.activity.setLocalAudioMute(false)
                    outer.outer.outer.outer.outer.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                    // Push-to-talk becomes visible only with at least two online members. With
                    // fewer it keeps its earlier visibility.
                    val onlineData: List<*> = outer.outer.outer.outer.outer.activity.list.filter { it.isOnline }
                    if (onlineData.size > 1) {
                        outer.outer.outer.outer.outer.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                    }
                    outer.outer.outer.outer.outer.activity.checkFreedconn()
                    // In Intercom the SDK keeps local audio muted although the activity's mute
                    // flags are cleared.
                    AVChatManager.getInstance().muteLocalAudio(true)
                }
                "group" -> {
                    outer.outer.outer.outer.outer.activity.setMuteAll(false)
                    outer.outer.outer.outer.outer.activity.setLocalMicMute(false)
                    outer.outer.outer.outer.outer.activity.setLocalAudioMute(false)
                    outer.outer.outer.outer.outer.activity.setVoiceLine(true)
                    outer.outer.outer.outer.outer.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                    val onlineData: List<*> = outer.outer.outer.outer.outer.activity.list.filter { it.isOnline }
                    if (onlineData.size > 1) {
                        outer.outer.outer.outer.outer.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                    }
                    outer.outer.outer.outer.outer.activity.checkFreedconn()
                    // In group mode the SDK's local mute follows the activity's isLocalMute flag.
                    AVChatManager.getInstance().muteLocalAudio(outer.outer.outer.outer.outer.activity.isLocalMute)
                }
            }
        }
        // These four calls run after every successful join, whichever branch ran above.
        outer.outer.outer.outer.outer.activity.updateTiming()
        outer.outer.outer.outer.outer.activity.updateOnlineData()
        outer.outer.outer.outer.outer.activity.sendAdminCommand()
        outer.outer.outer.outer.outer.activity.checkAdminCommand()
    }
}
