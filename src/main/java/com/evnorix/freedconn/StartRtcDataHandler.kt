/*
 * Runs once an RTC session has started, storing the chat id in NetworkChatActivity and rebuilding
 * the screen state from the activity's fields. It decides admin rights from room master and
 * priority, applies the UI for the current chatMode and mutes everything as a baseline. Then,
 * where chat_user is hidden, it re-enters an already running mode. Timing, Bluetooth routing and
 * admin broadcasts follow. Finally, if this account owns the running mode and no other member
 * reports talkback status "0", it tears the mode down and sends a control command.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.sendControlCommand
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData

internal class StartRtcDataHandler constructor(val activity: NetworkChatActivity) :
    (AVChatData?) -> Unit {

    override fun invoke(data: AVChatData?) {
        // A null data argument throws here, before any state is changed.
        activity.chatId = data!!.chatId
        activity.setChatting(true)
        activity.accountsOnline.add(PreferencesUtils.getString(activity, "accid", ""))
        AVChatManager.getInstance().muteAllRemoteAudio(false)

        val currentUser =
            activity.list.firstOrNull { PreferencesUtils.getString(activity, "accid", "") == it.mobile }
        // Empty when this account is missing from list, so then only the room master counts as
        // prepared below.
        val priority = currentUser?.priority ?: ""

        //判断是否有权限进行相应操作（无权限情况下，点击管理员按钮时 与 PTT键）
        val userPrepared =
            (PreferencesUtils.getString(activity, "accid", "") == activity.roomMaster) || priority == "0"
        activity.findViewById<TextView>(R.id.chat_level).visibility =
            if (PreferencesUtils.getString(activity, "accid", "") == activity.roomMaster) View.VISIBLE else View.GONE
        //判断开启对讲/群组后，是否显示结束按钮的判断条件
        if (userPrepared) {
            // For example, a member with priority "0" gets admin controls when no mode is running
            // or when it runs its own mode, but not when another account runs one.
            if (activity.modeMaster.isEmpty() || activity.modeMaster == PreferencesUtils.getString(
                    activity,
                    "accid",
                    ""
                )
            ) {
                activity.setAdminEnable(true)
            } else {
                activity.setAdminEnable(false)
            }
        } else {
            activity.setAdminEnable(false)
        }


        // Any chatMode other than these three leaves the talk, group and hint views as they were.
        when (activity.chatMode) {
            "none" -> {
                activity.setTalkMode(false) //设置对讲状态
                activity.setGroupMode(false) //设置群组状态
                activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"
            }
            "group" -> {
                activity.setTalkMode(false)
                activity.setGroupMode(true)
                activity.findViewById<TextView>(R.id.chat_hint).text =
                    activity.getString(R.string.network_chat_hint2)
            }
            "Intercom" -> {
                activity.setTalkMode(true)
                activity.setGroupMode(false)
                activity.findViewById<TextView>(R.id.chat_hint).text =
                    activity.getString(R.string.network_chat_hint1)
            }
        }

        //最开始时设置为禁言模式
        activity.setMuteAll(true)
        activity.setLocalMicMute(true)
        activity.setLocalAudioMute(true)
        activity.setVoiceLine(false)
        activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
        AVChatManager.getInstance().muteLocalAudio(true)

        //成功连接后如果是显示在手机端，则获取在线数据
        if (activity.findViewById<FrameLayout>(R.id.chat_user).visibility == View.VISIBLE) {
            activity.getAllStatusData("1")
        } else {
            //有模式正在执行时，每个手机自动进入对应模式
            if (activity.modeMaster.isNotEmpty()) {
                when (activity.chatMode) {
                    "group" -> {
                        activity.setMuteAll(false)
                        activity.setLocalMicMute(false)
                        activity.setLocalAudioMute(false)
                        activity.setVoiceLine(true)
                        activity.findViewById<ImageView>(R.id.chat_ptt)
                            .setImageResource(R.mipmap.icon35)
                        // PTT appears only with more than one online member; for example, a single
                        // online member (itself) leaves it invisible.
                        if (activity.list.filter { it.isOnline }.size > 1) {
                            activity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                                View.VISIBLE
                        }
                        activity.checkFreedconn()

                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                        // Group mode restores the activity's own mute flag, while intercom below
                        // keeps local audio muted.
                        AVChatManager.getInstance().muteLocalAudio(activity.isLocalMute)
                        activity.getAllStatusData("0")
                    }
                    "Intercom" -> {
                        activity.setMuteAll(false)
                        activity.setLocalMicMute(false)
                        activity.setLocalAudioMute(false)
                        activity.findViewById<ImageView>(R.id.chat_ptt)
                            .setImageResource(R.mipmap.icon35)
                        if (activity.list.filter { it.isOnline }.size > 1) {
                            activity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                                View.VISIBLE
                        }
                        activity.checkFreedconn()

                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                        AVChatManager.getInstance().muteLocalAudio(true)
                        activity.getAllStatusData("0")
                    }
                }
            } else {
                //如果登录时没有任何模式进行，发送查询每个人动态的指令，并直接进入等待模式
                activity.getAllStatusData("1")
                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
            }
        }

        activity.updateTiming() //启动计时器
        activity.forceVoiceToBluetooth()//强制语音输出和输入到蓝牙设备
        activity.updateOnlineData()

        //在登录的瞬间，如果当前是打开状态的管理员，则发送自动广播，以便所有在线人可以得到当前管理员
        activity.sendAdminCommand()
        activity.checkAdminCommand()

        //再次加判断，如果当前管理员是自己，则检验其他人是否都已退出，如果是，则关闭当前模式及所有正在运行中的内容


        if (activity.modeMaster == PreferencesUtils.getString(activity, "accid", "")) {
            var isReadyToExit = true
            // If no other member exists, isReadyToExit stays true and the mode is torn down.
            val expectOthers = activity.list.filter { it.mobile != activity.modeMaster }
            if (expectOthers.isNotEmpty()) {
                expectOthers.forEach {
                    if (it.talkbackStatus == "0") {
                        isReadyToExit = false
                        // This only ends the current lambda call, so the loop keeps going; the
                        // flag stays false once any member has status "0". For example, statuses
                        // "1" and "0" block the exit.
                        return@forEach
                    }
                }
            }

            if (isReadyToExit) {
                // The reset runs inside the getStatusData(0) callback, not right away.
                activity.getStatusData(0) {
                    activity.modeMaster = ""
                    activity.chatMode = "none"
                    activity.setTalkMode(false) //设置对讲状态
                    activity.setGroupMode(false) //设置群组状态
                    activity.setVoiceLine(false)
                    activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"
                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE

                    AVChatManager.getInstance().muteLocalAudio(true)
                    // The owner gets admin controls back so it can start a mode again.
                    activity.setAdminEnable(true)
                    activity.setMuteAll(true)
                    activity.setLocalMicMute(true)
                    activity.setLocalAudioMute(true)

                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                    activity.getAllStatusData("1")

                    // Sent on the current chatId with an empty result handler, so its outcome is
                    // ignored.
                    sendControlCommand(
                        activity.chatId,
                        65.toByte()
                    ) {

                    }
                }


            }

        }
    }
}
