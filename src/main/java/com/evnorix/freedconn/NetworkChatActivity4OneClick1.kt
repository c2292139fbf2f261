/*
 * Handles a click that toggles talk mode ("Intercom") on the chat screen. The click is dropped
 * while the chat dialog is visible, and refused with a centered toast while group mode is on.
 * Otherwise the work is re-posted to the main thread and checked against the mode owner. The
 * activity's status query then picks a control byte, and the command is sent for the chat id. Only
 * on success are the mode, the muting and the push-to-talk button changed together, followed by a
 * refresh of all members' status.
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
import com.evnorix.model.CommonData
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class NetworkChatActivity4OneClick1<T>(
    private val clickedView: View,
    private val activity: NetworkChatActivity
) : Consumer<T> {

    @SuppressLint("CheckResult")
    override fun accept(t: T) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE) {
            return
        }
        // Talk mode and group mode are kept exclusive: group mode must be switched off before talk
        // mode can be toggled here.
        if (activity.isGroupModeOn) {
            val toast = Toast.makeText(activity, activity.getString(R.string.network_chat_off_group), Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            return
        }
        // A zero-delay timer subscribed on the io scheduler and observed on the main thread runs
        // the rest as a later main-thread task, not inside this click call. The subscription is
        // not kept, hence the CheckResult suppression.
        Completable.timer(0, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // modeMaster holds the accid of whoever switched a mode on. When it is set and
                // differs from the stored accid, the click does nothing, so only that account can
                // switch the mode off.
                if (activity.modeMaster.isNotEmpty()) {
                    if (activity.modeMaster != PreferencesUtils.getString(activity, "accid", ""))
                        return@subscribe
                }
                // Queries status with 0 when talk mode is on and 1 when it is off. A reply of 1
                // sends 'B' and any other reply sends 'A'; for example, talk mode off and reply 1
                // sends 'B'.
                activity.getStatusData(if (activity.isTalkModeOn) 0 else 1) {
                    sendControlCommand(
                        (activity.chatId),
                        (if (it.toInt() == 1) 'B' else 'A').toByte()
                    ) {
                        onSuccess {
                            // Everything below reads isTalkModeOn after this call and branches on
                            // the value it then returns.
                            activity.setTalkMode(!activity.isTalkModeOn)
                            activity.setVoiceLine(false)
                            // Stores this account as owner when the mode turns on and clears it
                            // when the mode turns off; the guard above relies on this.
                            activity.modeMaster =
                                if (activity.isTalkModeOn)
                                    PreferencesUtils.getString(activity, "accid", "")
                                else
                                    ""
                            if (activity.isTalkModeOn) {
                                activity.setMuteAll(false)
                                activity.setLocalMicMute(false)
                                activity.setLocalAudioMute(false)
                                activity.chatMode = "Intercom"
                                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                                val onlineMembers = ArrayList<CommonData>()
                                activity.list.forEach { if (it.isOnline) onlineMembers.add(it) }
                                // The button is made visible only with at least two online members
                                // in activity.list. With one or none online, its visibility is
                                // left as it was.
                                if (onlineMembers.size > 1)
                                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                                activity.checkFreedconn()
                                TeamAVChatProfile.sharedInstance().teamAVEnable = true
                            } else {
                                activity.chatMode = "none"
                                activity.setMuteAll(true)
                                activity.setLocalMicMute(true)
                                activity.setLocalAudioMute(true)
                                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                                TeamAVChatProfile.sharedInstance().teamAVEnable = false
                            }
                            // Runs on both branches, so local audio ends up muted whichever way
                            // the mode went.
                            AVChatManager.getInstance().muteLocalAudio(true)
                            activity.getAllStatusData(if (activity.isTalkModeOn) "0" else "1")
                        }
                    }
                }
            }
    }
}
