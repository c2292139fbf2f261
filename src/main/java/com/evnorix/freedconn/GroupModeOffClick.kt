/*
 * Handles a click on the group-mode control of NetworkChatActivity by toggling group mode through
 * a status request and a control command. The click does nothing while the chat_dialog overlay is
 * visible, and while talk mode is on it only shows a centered toast. Otherwise work is deferred to
 * the main thread, where only the mode owner, or anyone when no owner is set, may go on. Local
 * state (group flag, voice line, mode owner, mutes, push-to-talk button, team AV) changes only
 * after sendControlCommand reports success.
 */
package com.evnorix.freedconn

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.sendControlCommand
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Click handler that toggles group mode. Clicks are ignored while chat_dialog is visible.
 */
class GroupModeOffClick(private val clickedView: View, val chatActivity: NetworkChatActivity) :
    Consumer<Any> {

    @SuppressLint("CheckResult")
    override fun accept(t: Any?) {
        if (chatActivity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            if (chatActivity.isTalkModeOn) {
                val toast = Toast.makeText(
                    chatActivity,
                    chatActivity.getString(R.string.network_chat_off_talk),
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            } else {
                // The zero-delay timer, subscribed on io and observed on the main thread, runs the
                // body on the main thread after this click callback returns; the returned
                // Disposable is dropped, which is what the CheckResult suppression covers.
                Completable.timer(0, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { ->
                        // Only the user who set the current mode may change it
                        if (chatActivity.modeMaster.isNotEmpty() && chatActivity.modeMaster != PreferencesUtils.getString(
                                chatActivity,
                                "accid",
                                ""
                            )
                        ) {
                            // An empty modeMaster means no owner, so the check passes; otherwise
                            // the stored accid must match, defaulting to an empty string when none
                            // is stored.
                            return@subscribe
                        }

                        // Requests status 2 to turn group mode on and 0 to turn it off; e.g.
                        // isGroupModeOn false gives groupModeStatus = 2.
                        val groupModeStatus = if (chatActivity.isGroupModeOn) 0 else 2
                        chatActivity.getStatusData(groupModeStatus) {
                            // The command byte depends on the value handed back to this lambda: 2
                            // selects 0x43, any other value selects 0x41.
                            sendControlCommand(
                                chatActivity.chatId, if (it == 2) {
                                    0x43.toByte()
                                } else {
                                    0x41.toByte()
                                }
                            ) {
                                // All state changes live in onSuccess, so a failed command leaves
                                // group mode, mutes and the UI as they were.
                                onSuccess {
                                    // 设置组模式
                                    chatActivity.setGroupMode(!chatActivity.isGroupModeOn)
                                    // Everything from here on reads isGroupModeOn after
                                    // setGroupMode has run, so it acts on the flag as setGroupMode
                                    // leaves it.
                                    chatActivity.setVoiceLine(chatActivity.isGroupModeOn)
                                    // The owner becomes this user's accid when group mode ends up
                                    // on and is cleared when it ends up off, which lets any user
                                    // pass the owner check again.
                                    chatActivity.modeMaster = if (chatActivity.isGroupModeOn) PreferencesUtils.getString(
                                        chatActivity,
                                        "accid",
                                        ""
                                    ) else ""
                                    if (chatActivity.isGroupModeOn) {
                                        chatActivity.setMuteAll(false)
                                        chatActivity.setLocalMicMute(false)
                                        chatActivity.setLocalAudioMute(false)
                                        chatActivity.chatMode = "group"
                                        chatActivity.findViewById<ImageView>(R.id.chat_ptt)
                                            .setImageResource(R.mipmap.icon35)
                                        val onlineNums =
                                            chatActivity.list.filter { it.isOnline }
                                        // The push-to-talk button is shown only when more than one
                                        // list entry is online; with zero or one online, its
                                        // visibility is left as it was.
                                        if (onlineNums.size > 1) {
                                            chatActivity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                                                View.VISIBLE
                                        }
                                        chatActivity.checkFreedconn()
                                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                                        // In group mode, outgoing audio follows isLocalMute, while
                                        // the off branch forces muteLocalAudio(true) regardless.
                                        AVChatManager.getInstance()
                                            .muteLocalAudio(chatActivity.isLocalMute)
                                    } else {
                                        chatActivity.setMuteAll(true)
                                        chatActivity.setLocalMicMute(true)
                                        chatActivity.setLocalAudioMute(true)
                                        chatActivity.chatMode = "none"
                                        chatActivity.findViewById<ImageView>(R.id.chat_ptt)
                                            .setImageResource(R.mipmap.icon34)
                                        chatActivity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                                            View.INVISIBLE
                                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                                        AVChatManager.getInstance().muteLocalAudio(true)
                                    }
                                    // Refreshes all status with "0" when group mode ended up on
                                    // and "1" when it ended up off.
                                    chatActivity.getAllStatusData(if (chatActivity.isGroupModeOn) "0" else "1")
                                }
                            }
                        }

                    }
            }
        }
    }
}
