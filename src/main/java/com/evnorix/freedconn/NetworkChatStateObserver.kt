/*
 * Reacts to room and network events from the chat SDK by updating NetworkChatActivity's shared
 * state and views. Join and leave events update accountsOnline and recompute whether the PTT
 * button is visible from chatMode, roomMaster, member priority, isLocalAllMute and activity.list.
 * On a join, the local user also re-sends control commands for the mic and mode it holds. Losing
 * the network starts a timer that ends the activity, and a reconnect cancels that timer and logs
 * in again. Poor local network quality goes to mPublishSubject, and local speaker energy drives
 * the voice curve and the mic level icon.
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
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class NetworkChatStateObserver(private val activity: NetworkChatActivity) : _AVChatStateObserver() {
    @SuppressLint("SetTextI18n")
    override fun onUserJoined(account: String) {
        OkLogger.i("用户：" + account + "加入房间")
        // The check keeps accountsOnline free of duplicates when a join is reported more than
        // once.
        if (!activity.accountsOnline.contains(account)) {
            activity.accountsOnline.add(account)
        }
        // In "none" mode the PTT button's visibility is left as it is.
        if (activity.chatMode != "none") {
            if (activity.chatMode == "group") {
                val local = PreferencesUtils.getString(activity, "accid", "")
                val priority = activity.list.firstOrNull { it.mobile == local }?.priority
                        ?: ""
                // In group mode, only the room master or a member with priority "0" may see the
                // button. If the local account is not in list, its priority becomes "" and it
                // counts as unprivileged unless it is the room master.
                if (local != activity.roomMaster && priority != "0") {
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                } else {
                    // A privileged user still has the button hidden when everyone is muted or one
                    // member or fewer is online. For example, with 1 online member the button is
                    // INVISIBLE, and with 2 it is VISIBLE.
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = if (activity.isLocalAllMute || activity.list.filter { it.isOnline }.size <= 1) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                }
            } else {
                // Modes other than group apply only the mute and online-count rule.
                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = if (activity.isLocalAllMute || activity.list.filter { it.isOnline }.size <= 1) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
        }
        // This runs on every join while the local account holds the mic, not just on the first
        // join.
        if (activity.isMicHolding) {
            if (activity.holdingMaster == PreferencesUtils.getString(activity, "accid", "")) {
                // 自己持麦时向房间发送控制指令 70
                AVChatManager.getInstance().sendControlCommand(activity.chatId, 70.toByte(), null)
            }
        }
        if (activity.modeMaster == PreferencesUtils.getString(activity, "accid", "")) {
            // 自己设定模式时向房间发送控制指令 72
            AVChatManager.getInstance().sendControlCommand(activity.chatId, 72.toByte(), null)
        }
        // Remote audio mute is set again from isLocalAudioMute after each join.
        AVChatManager.getInstance().muteAllRemoteAudio(activity.isLocalAudioMute)
    }

    @SuppressLint("SetTextI18n")
    override fun onUserLeave(account: String, event: Int) {
        OkLogger.i("用户：" + account + "离开房间")
        if (activity.accountsOnline.contains(account)) {
            activity.accountsOnline.remove(account)
        }
        // The same visibility rules as in onUserJoined apply here. Online counts come from
        // activity.list, not from accountsOnline, and no control commands are sent on leave.
        if (activity.chatMode != "none") {
            if (activity.chatMode == "group") {
                val local = PreferencesUtils.getString(activity, "accid", "")
                val priority = activity.list.firstOrNull { it.mobile == local }?.priority
                        ?: ""
                if (local != activity.roomMaster && priority != "0") {
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                } else {
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = if (activity.isLocalAllMute || activity.list.filter { it.isOnline }.size <= 1) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                }
            } else {
                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = if (activity.isLocalAllMute || activity.list.filter { it.isOnline }.size <= 1) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onNetworkQuality(account: String, quality: Int, stats: AVChatNetworkStats) {
        OkLogger.i("用户：" + account + "， 网络质量：" + quality)
        // Only the local account's quality above 2 is forwarded. For example, 3 is emitted and 2
        // is dropped.
        if (account == PreferencesUtils.getString(activity, "accid", "") && quality > 2) {
            activity.mPublishSubject.onNext(quality)
        }
    }

    override fun onConnectionTypeChanged(netType: Int) {
        // Any netType not listed here is ignored.
        when (netType) {
            70 -> { // 无网络
                val toast = Toast.makeText(activity, activity.getString(R.string.network_none), Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                // The connecting dialog stays open until one of the reconnect branches dismisses
                // it.
                DialogHelper.showDialog(activity, activity.getString(R.string.connecting))
                // The WiFi, mobile and VPN branches clear mDisposableNet, which cancels this
                // timer. If it fires after 180 s, finishWithoutCommand() runs when fewer than two members are
                // online; otherwise the activity finishes.
                activity.mDisposableNet.add(Completable.timer(180, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (activity.list.filter { it.isOnline }.size < 2) {
                                activity.finishWithoutCommand()
                            } else {
                                activity.finish() // 结束，退出
                            }
                        }))
            }
            20 -> { // WiFi
                val toast = Toast.makeText(activity, activity.getString(R.string.network_wifi), Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                // 登录服务器
                DialogHelper.dismissDialog()
                // WiFi, mobile and VPN all use this same reconnect sequence.
                activity.mDisposableNet.clear()
                activity.loginAgain()
            }
            // All three values are treated as mobile network.
            30, 40, 50 -> { // 移动网络
                val toast = Toast.makeText(activity, activity.getString(R.string.network_wap), Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                // 登录服务器
                DialogHelper.dismissDialog()
                activity.mDisposableNet.clear()
                activity.loginAgain()
            }
            90 -> { // VPN
                val toast = Toast.makeText(activity, activity.getString(R.string.network_vpn), Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                // 登录服务器
                DialogHelper.dismissDialog()
                activity.mDisposableNet.clear()
                activity.loginAgain()
            }
        }
    }

    override fun onReportSpeaker(speakers: MutableMap<String, Int>, mixedEnergy: Int) {
        // Every speaker is logged, but only the local account's entry updates the views.
        for ((k, v) in speakers) {
            OkLogger.i("onReportSpeaker：用户：" + k + "， 声音强度：" + v)
            if (k == PreferencesUtils.getString(activity, "accid", "")) {
                // The energy is rounded to the nearest step of 150. For example, v=800 gives
                // 5.33+0.5 → 5, and v=3000 gives 20.5+0.5 → 21.
                val rate = v.div(150f).plus(.5).toInt()
                // The curve volume is set before any range check, so it is updated even for
                // out-of-range rates.
                activity.findViewById<VoiceLineView>(R.id.chat_curve).setVolume(rate)
                // The level icon changes only while the local user holds the mic. The buckets are
                // 0–5, 6–10, 11–15 and 16–20, and any rate outside them leaves the current icon in
                // place.
                if (activity.isMicHolding) {
                    if (0 <= rate && 5 >= rate) {
                        activity.findViewById<ImageView>(R.id.chat_dialog_img).setImageResource(R.mipmap.icon36)
                    } else if (6 <= rate && 10 >= rate) {
                        activity.findViewById<ImageView>(R.id.chat_dialog_img).setImageResource(R.mipmap.icon37)
                    } else if (11 <= rate && 15 >= rate) {
                        activity.findViewById<ImageView>(R.id.chat_dialog_img).setImageResource(R.mipmap.icon38)
                    } else if (16 <= rate && 20 >= rate) {
                        activity.findViewById<ImageView>(R.id.chat_dialog_img).setImageResource(R.mipmap.icon42)
                    } else {
                        // This only moves on to the next speaker, since the curve volume has
                        // already been set.
                        continue
                    }
                }
            }
        }
    }

    /**
     * A server disconnect is only logged, and no reconnect is attempted here.
     */
    override fun onDisconnectServer(code: Int) {
        OkLogger.e(code.toString())
    }
}
