/*
 * Runs on each tick while another account holds the talkback mode, counting ticks in
 * activity.mMemberCount and, after enough of them with fewer than two members online, tearing the
 * talkback mode down. The teardown clears the mode and mic-holding fields on the activity, hides
 * and resets the PTT controls, mutes local audio, turns off Team AVChat and re-evaluates who may
 * act as admin. Of the accounts still online, only the first one other than the former master also
 * posts the off status to the server and sends control command 65. All state read or changed here
 * lives on the shared NetworkChatActivity.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lzg.extend.StringDialogCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.TeamSoundPlayer
import com.evnorix.chatkit.sendControlCommand
import com.evnorix.model.CommonData
import com.evnorix.share.BaseHttp
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.functions.Consumer

internal class AdminCommandCheckTask(private val activity: NetworkChatActivity) : Consumer<Long> {
        override fun accept(aLong: Long) {
            // 检查是否有对讲管理员
            if (activity.modeMaster.isNotEmpty() && activity.modeMaster != PreferencesUtils.getString(activity, "accid", "")) {
                // Grows by one per call only while a different account is mode master. With
                // mAdminCount at 0, the check below first passes on the 19th call, since 19 > 0 +
                // 18.
                activity.mMemberCount++
                OkLogger.e("memeber" + activity.mMemberCount)
                if (activity.mMemberCount > activity.mAdminCount + 18) {
                    val onlineMember = activity.list.filter { o: CommonData -> o.isOnline }
                    // With zero or one online entry in activity.list the mode is reset. With two
                    // or more, nothing changes and the same check repeats on the next tick.
                    if (onlineMember.size < 2) {

                        // Both counters restart so that a later mode master gets a fresh count.
                        activity.mAdminCount = 0
                        activity.mMemberCount = 0

                        // The old master is kept before it is cleared, because it decides below
                        // which client posts the off status.
                        val formerMaster = activity.modeMaster
                        activity.modeMaster = ""
                        activity.chatMode = "none"

                        // 不启用talkMode
                        activity.setTalkMode(false)
                        activity.setGroupMode(false)
                        activity.setVoiceLine(false)
                        activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"

                        activity.isMicHolding = false
                        activity.holdingMaster = ""
                        // The grab animation and the sound only run when the chat dialog is on
                        // screen.
                        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE) {
                            activity.setGrabAnimation(false)

                            TeamSoundPlayer.instance().play()
                        }


                        activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE

                        AVChatManager.getInstance().muteLocalAudio(true)


                        // 获取当前用户 phone
                        val accid = PreferencesUtils.getString(activity, "accid", "")
                        // When the current account is missing from the list, the priority becomes
                        // empty, so only the room-master test can enable admin.
                        val userPriority = activity.list.find { it.mobile == accid }?.priority
                                ?: ""
                        val isAdmin = accid == activity.roomMaster

                        // Admin controls are enabled for the room master or for an account with
                        // priority "0".
                        activity.setAdminEnable(isAdmin || userPriority == "0")

                        activity.setMuteAll(true)
                        // 关闭麦克风
                        activity.setLocalMicMute(true)
                        activity.setLocalAudioMute(true)
                        // 调用结束Team AVChat函数
                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                        activity.getAllStatusData("1")

                        // Only the first online account other than the former mode master posts the
                        // off status, so one client sends it instead of every client.
                        val accountsList = activity.accountsOnline.filter { it != formerMaster }
                        if (accountsList.isNotEmpty() && PreferencesUtils.getString(activity, "accid", "") == accountsList.first()) {

                            OkGo.post<String>(BaseHttp.off_talkback_status)
                                    .tag(activity) // 请求的 tag, 主要用于取消对应的请求
                                    .params("clusterId", activity.roomName)
                                    .execute(object : StringDialogCallback(activity.baseContext) {
                                        override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {

                                            activity.modeMaster = ""
                                            activity.chatMode = "none"

                                        }
                                    })

                            // Requested right after the post is queued, without waiting for it.
                            // Its callback sends control command 65 to the chat and ignores the
                            // response.
                            activity.getStatusData(0) { response ->
                                sendControlCommand(activity.chatId, 65.toByte()) { }
                            }
                        }
                    }
                }
            }
        }
    }
