/*
 * Handles a click that toggles group mode on the chat screen, mirroring the talk-mode handler.
 * Clicks are dropped while the chat dialog is visible, and refused with a centered toast while
 * talk mode is on. After a hop to the main thread, only the account recorded in modeMaster, or
 * anyone when it is empty, may proceed. The status reply chooses the control byte, and a
 * successful send flips group mode, the voice line, muting, the push-to-talk button and chatMode
 * together. It then refreshes all members' status.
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

class NetworkChatActivity4OneClick2<T>(
    private val clickedView: View,
    private val activity: NetworkChatActivity
) : Consumer<T> {

    @SuppressLint("CheckResult")
    override fun accept(t: T) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE) {
            return
        }
        // The reverse of the talk-mode handler's check: talk mode must be off before group mode
        // can be toggled.
        if (activity.isTalkModeOn) {
            val toast = Toast.makeText(activity, activity.getString(R.string.network_chat_off_talk), Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            return
        }
        // Defers the rest to a main-thread task via a zero-delay timer. The returned subscription
        // is discarded, which the CheckResult suppression allows.
        Completable.timer(0, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Same owner guard as for talk mode: a non-empty modeMaster that is not the stored
                // accid blocks the toggle.
                if (activity.modeMaster.isNotEmpty()) {
                    if (activity.modeMaster != PreferencesUtils.getString(activity, "accid", ""))
                        return@subscribe
                }
                // Queries with 0 when group mode is on and 2 when it is off. A reply of 2 sends
                // 'C' and any other reply 'A'; for example, group off and reply 2 sends 'C'.
                activity.getStatusData(if (activity.isGroupModeOn) 0 else 2) {
                    sendControlCommand(
                        (activity.chatId),
                        (if (it.toInt() == 2) 'C' else 'A').toByte()
                    ) {
                        onSuccess {
                            // The voice line, owner and branch below all follow isGroupModeOn as
                            // read after this toggle.
                            activity.setGroupMode(!activity.isGroupModeOn)
                            activity.setVoiceLine(activity.isGroupModeOn)
                            activity.modeMaster =
                                if (activity.isGroupModeOn)
                                    PreferencesUtils.getString(activity, "accid", "")
                                else
                                    ""
                            if (activity.isGroupModeOn) {
                                activity.setMuteAll(false)
                                activity.setLocalMicMute(false)
                                activity.setLocalAudioMute(false)
                                activity.chatMode = "group"
                                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                                val onlineMembers = ArrayList<CommonData>()
                                activity.list.forEach { if (it.isOnline) onlineMembers.add(it) }
                                // Needs at least two online members in activity.list before the
                                // push-to-talk button is shown. Otherwise its visibility is
                                // unchanged.
                                if (onlineMembers.size > 1)
                                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                                activity.checkFreedconn()
                                TeamAVChatProfile.sharedInstance().teamAVEnable = true
                                // Unlike talk mode, which always mutes here, group mode restores
                                // the local audio mute to the activity's isLocalMute flag.
                                AVChatManager.getInstance().muteLocalAudio(activity.isLocalMute)
                            } else {
                                activity.setMuteAll(true)
                                activity.setLocalMicMute(true)
                                activity.setLocalAudioMute(true)
                                activity.chatMode = "none"
                                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                                TeamAVChatProfile.sharedInstance().teamAVEnable = false
                                AVChatManager.getInstance().muteLocalAudio(true)
                            }
                            // Sends "0" after group mode turns on and "1" after it turns off.
                            activity.getAllStatusData(if (activity.isGroupModeOn) "0" else "1")
                        }
                    }
                }
            }
    }
}
