/*
 * Runs after the post-login delay to rebuild the audio session and rejoin the room. It enables
 * audio-only RTC, picks the speaker from Bluetooth state, re-registers the activity's observers
 * and sets session parameters. Then it joins `roomName` and, on success, applies the same mode,
 * hint and mute handling as `LoginAgain2Join`. It runs on the main thread because
 * `LoginAgainSuccess` observes its timer there, and the success block touches views directly.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evnorix.chatkit.joinRoom
import com.evnorix.utils.BluetoothHelper
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import io.reactivex.functions.Action

/**
 * Used as the RxJava completion action of the one-second timer, so `run` fires once when that
 * timer completes.
 */
class LoginAgainDelay(val success: LoginAgainSuccess) : Action {
    override fun run() {
        // RTC must be enabled before the parameters and the join below. Video is disabled so the
        // session is audio-only.
        AVChatManager.getInstance().enableRtc()
        AVChatManager.getInstance().disableVideo()
        var openSpeak = BluetoothHelper.isBluetoothConnected()
        // The speakerphone is turned off while a Bluetooth device is connected and on otherwise.
        AVChatManager.getInstance().setSpeaker(!openSpeak)
        // Unregistering (`false`) before registering (`true`) ensures that repeated re-logins
        // reusing the same observer instances do not leave duplicate registrations.
        AVChatManager.getInstance().observeAVChatState(success.request.activity.mStateObserver, false)
        AVChatManager.getInstance().observeAVChatState(success.request.activity.mStateObserver, true)
        AVChatManager.getInstance().observeControlNotification(success.request.activity.mControlEventObserver, false)
        AVChatManager.getInstance().observeControlNotification(success.request.activity.mControlEventObserver, true)
        // Both parameters are set before `joinRoom` so they apply to this session.
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)
        // Asks the SDK to report speaker audio levels during the session.
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true)
        // The block runs with the join callback as receiver; it only attaches a success handler
        // and ignores failure.
        joinRoom(success.request.activity.roomName) {
            this.onSuccess {
                // The match is exact and case-sensitive; an unmatched mode leaves talk mode, group
                // mode and the hint unchanged.
                when (success.request.activity.chatMode) {
                    "none" -> {
                        success.request.activity.setTalkMode(false)
                        success.request.activity.setGroupMode(false)
                        success.request.activity.findViewById<TextView>(R.id.chat_hint).setText("管理员未开启对讲模式")
                    }
                    "group" -> {
                        success.request.activity.setTalkMode(false)
                        success.request.activity.setGroupMode(true)
                        success.request.activity.findViewById<TextView>(R.id.chat_hint).setText(success.request.activity.getString(R.string.network_chat_hint2))
                    }
                    "Intercom" -> {
                        success.request.activity.setTalkMode(true)
                        success.request.activity.setGroupMode(false)
                        success.request.activity.findViewById<TextView>(R.id.chat_hint).setText(success.request.activity.getString(R.string.network_chat_hint1))
                    }
                }
                //是否全体静音
                if (success.request.activity.isLocalAllMute) {
                    success.request.activity.setMuteAll(true)
                    success.request.activity.setLocalMicMute(true)
                    success.request.activity.setLocalAudioMute(true)
                    success.request.activity.setVoiceLine(false)
                    success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                    success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.INVISIBLE)
                    AVChatManager.getInstance().muteLocalAudio(true)
                } else {
                    // With all-mute off, "none" changes nothing further here, so earlier mute
                    // flags persist.
                    when (success.request.activity.chatMode) {
                        "group" -> {
                            success.request.activity.setMuteAll(false)
                            success.request.activity.setLocalMicMute(false)
                            success.request.activity.setLocalAudioMute(false)
                            success.request.activity.setVoiceLine(true)
                            success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                            // Push-to-talk is shown only when at least two members are online; for
                            // example, one online member leaves its visibility untouched.
                            val allMember = success.request.activity.list.filter { it.isOnline() }

                            if (allMember.size > 1) {
                                success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.VISIBLE)
                            }
                            success.request.activity.checkFreedconn()
                            // Group mode restores the user's saved mute choice, `isLocalMute`.
                            AVChatManager.getInstance().muteLocalAudio(success.request.activity.isLocalMute)
                        }
                        "Intercom" -> {
                            success.request.activity.setMuteAll(false)
                            success.request.activity.setLocalMicMute(false)
                            success.request.activity.setLocalAudioMute(false)
                            success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                            val allMember = success.request.activity.list.filter { it.isOnline() }
                            if (allMember.size > 1) {
                                success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.VISIBLE)
                            }
                            success.request.activity.checkFreedconn()
                            // Intercom always begins with the local microphone muted.
                            AVChatManager.getInstance().muteLocalAudio(true)
                        }
                    }
                }
            }
        }
    }
}
