/*
 * Reacts to audio-room events for a NetworkChatActivity by reading and updating that activity's
 * shared state. Join and leave events keep accountsOnline current and recompute whether the
 * chat_ptt button is shown. Joins also send control commands when the local user holds the mic or
 * mode role. The local user's speaker reports drive the voice-line curve and the mic image.
 * Connection-type changes either start a re-login or, for netType 70, show a connecting dialog
 * with a 180-second timer that ends the activity. Poor local network quality is pushed to
 * mPublishSubject. The own account is read from the "accid" preference on each event.
 */
package com.evnorix.freedconn

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.carlos.voiceline.mylibrary.VoiceLineView
import com.lzy.okgo.utils.OkLogger
import com.evnorix.chatkit._AVChatStateObserver
import com.evnorix.utils.DialogHelper
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ChatStateObserver(
    private val activity: NetworkChatActivity
): _AVChatStateObserver() {
    override fun onUserJoined(account: String) {
        OkLogger.i("用户：${account}加入房间")
        // The contains check stops accountsOnline from getting a second copy of an account that
        // joins twice.
        if (activity.accountsOnline.contains(account)) {

        } else {
            activity.accountsOnline.add(account)
        }
        // The "none" mode leaves chat_ptt unchanged. The "group" mode shows it only to the room
        // master, or to a member whose list entry has priority "0", and only while not all-muted
        // and with more than one online entry. Any other mode drops the role check. The count
        // comes from the isOnline flags in list, not from accountsOnline, so two online entries
        // are enough to show the button.
        if (activity.chatMode != "none") {
            if (activity.chatMode == "group") {
                val accid = PreferencesUtils.getString(activity, "accid", "") //拿到自己手机号
                // Only the first entry whose mobile matches the local accid is checked for
                // priority.
                val temp = activity.list.filter { it.mobile == accid }
                if ((accid == activity.roomMaster ||
                            (temp.isNotEmpty() && temp[0].priority.equals("0"))) &&
                    !activity.isLocalAllMute
                ) {
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                        if (activity.list.filter {
                                it.isOnline
                            }.size > 1) View.VISIBLE else View.INVISIBLE
                } else {
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                }
            } else {
                activity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                    if (!activity.isLocalAllMute &&
                        activity.list.filter { it.isOnline }.size > 1
                    ) View.VISIBLE else View.INVISIBLE
            }
        }

        // When the local user is holding the mic and is also recorded as holdingMaster, command
        // byte 70 is sent on chatId after each join.
        if (activity.isMicHolding &&
            activity.holdingMaster == PreferencesUtils.getString(
                activity,
                "accid",
                ""
            )
        ) {
            AVChatManager.getInstance().sendControlCommand(
                activity.chatId, 70.toByte(), null
            )
        }
        // Separately from the mic check above, a local modeMaster sends command byte 72 on every
        // join.
        if (activity.modeMaster == PreferencesUtils.getString(
                activity,
                "accid",
                ""
            )
        ) {
            AVChatManager.getInstance().sendControlCommand(
                activity.chatId, 72.toByte(), null
            )
        }
        AVChatManager.getInstance().muteAllRemoteAudio(activity.isLocalAudioMute)
    }

    override fun onUserLeave(account: String, event: Int) {
        OkLogger.i("用户：${account}离开房间")
        // An account is removed only if it is tracked. The visibility logic below is the same as
        // on join, but no control commands are sent on leave.
        if (activity.accountsOnline.contains(account)) {
            activity.accountsOnline.remove(account)
        }
        if (activity.chatMode != "none") {
            if (activity.chatMode == "group") {
                val accid = PreferencesUtils.getString(activity, "accid", "") //拿到自己手机号
                val temp = activity.list.filter { it.mobile == accid }
                if ((accid == activity.roomMaster ||
                            (temp.isNotEmpty() && temp[0].priority.equals("0"))) &&
                    !activity.isLocalAllMute
                ) {
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                        if (activity.list.filter {
                                it.isOnline
                            }.size > 1) View.VISIBLE else View.INVISIBLE
                } else {
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                }
            } else {
                activity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                    if (!activity.isLocalAllMute &&
                        activity.list.filter { it.isOnline }.size > 1
                    ) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onNetworkQuality(account: String, quality: Int, stats: AVChatNetworkStats) {
        OkLogger.i("用户：${account}， 网络质量：${quality}")
        // Only the local account's reports with quality above 2 are forwarded to mPublishSubject.
        // Every other report is only logged.
        if (account == PreferencesUtils.getString(activity, "accid", "") &&
            quality > 2
        ) {
            activity.mPublishSubject.onNext(quality)
        }
    }

    override fun onConnectionTypeChanged(netType: Int) {
        // Branches 20, 30/40/50 and 90 differ only in their toast text. Each one dismisses the
        // dialog, clears mDisposableNet and calls loginAgain(). Clearing mDisposableNet also
        // disposes a pending 180-second timer from branch 70. Unlisted netType values do nothing.
        if (netType == 20) {
            val text = activity.getString(R.string.network_wifi)
            val toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            DialogHelper.dismissDialog()
            activity.mDisposableNet.clear()
            activity.loginAgain()
        } else if (netType == 30 ||
            netType == 40 ||
            netType == 50
        ) {
            val text = activity.getString(R.string.network_wap)
            val toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            DialogHelper.dismissDialog()
            activity.mDisposableNet.clear()
            activity.loginAgain()
        } else if (netType == 70) {
            val text = activity.getString(R.string.network_none)
            val toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            // Branch 70 leaves the connecting dialog open and starts a timer. After 180 seconds
            // the timer ends the activity on the main thread, unless a later reconnect branch
            // clears mDisposableNet first.
            DialogHelper.showDialog(activity, activity.getString(R.string.connecting))
            activity.mDisposableNet.add(
                Completable.timer(180, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action {
                        override fun run() {
                            // When the timer fires, fewer than two online entries in list calls
                            // finishWithoutCommand(); otherwise the activity finishes.
                            if (activity.list.filter { it.isOnline }.size < 2) {
                                activity.finishWithoutCommand()
                            } else {
                                activity.finish()
                            }
                        }
                    })
            )
        } else if (netType == 90) {
            val text = activity.getString(R.string.network_vpn)
            val toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            DialogHelper.dismissDialog()
            activity.mDisposableNet.clear()
            activity.loginAgain()
        } else {
        }
    }

    override fun onReportSpeaker(speakers: MutableMap<String, Int>, mixedEnergy: Int) {
        for ((key, value) in speakers) {
            OkLogger.i("onReportSpeaker：用户：${key}， 声音强度：${value}")
            if (key == PreferencesUtils.getString(activity, "accid", "")) {
                // Turns the raw speaker level into a volume by dividing by 150 and rounding half
                // up. For example, 1000 gives 6.67 + 0.5 = 7.17, which truncates to 7 and picks
                // icon37 below. Levels of 3075 and above give 21 or more and leave the image
                // unchanged.
                val volume = (value / 150f + 0.5).toInt()
                activity.findViewById<VoiceLineView>(R.id.chat_curve).setVolume(volume)
                // The mic image changes only while isMicHolding is true, but the curve above is
                // updated either way.
                if (activity.isMicHolding) {
                    when (volume) {
                        in 0..5 -> {
                            activity.findViewById<ImageView>(R.id.chat_dialog_img)
                                .setImageResource(R.mipmap.icon36)
                        }
                        in 6..10 -> {
                            activity.findViewById<ImageView>(R.id.chat_dialog_img)
                                .setImageResource(R.mipmap.icon37)
                        }
                        in 11..15 -> {
                            activity.findViewById<ImageView>(R.id.chat_dialog_img)
                                .setImageResource(R.mipmap.icon38)
                        }
                        in 16..20 -> {
                            activity.findViewById<ImageView>(R.id.chat_dialog_img)
                                .setImageResource(R.mipmap.icon42)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onDisconnectServer(code: Int) {
        // The code is only logged as an error; nothing here reconnects or cleans up.
        OkLogger.e(code.toString())
        // 与服务器断开了连接
    }
}
