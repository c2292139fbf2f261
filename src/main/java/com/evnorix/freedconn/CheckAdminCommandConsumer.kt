/*
 * Runs on each Long tick and counts ticks while another account holds the mode. Once the count
 * passes the admin count by more than 18 and fewer than two members are online, it resets the talk
 * mode in the shared NetworkChatActivity, mutes audio and refreshes status. One chosen online
 * account then clears the mode on the server.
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
import com.evnorix.share.BaseHttp
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.functions.Consumer

class CheckAdminCommandConsumer(private val chatActivity: NetworkChatActivity) :
        Consumer<Long> {
    override fun accept(t: Long?) {
        // When no mode master is set, or the local account from the accid preference is the
        // master, nothing happens and the counter does not advance.
        if (chatActivity.modeMaster.isNotEmpty() && chatActivity.modeMaster != PreferencesUtils.getString(chatActivity, "accid", "")) {
            chatActivity.mMemberCount++
            OkLogger.e("memeber${chatActivity.mMemberCount}")

            // After both counters are reset to 0, and while mAdminCount stays 0, the 19th tick is
            // the first where mMemberCount exceeds mAdminCount + 18.
            if (chatActivity.mMemberCount > chatActivity.mAdminCount + 18) {
                val online = chatActivity.list.filter { it.isOnline }
                // With two or more online entries, the counter keeps rising and this check repeats
                // on every later tick.
                if (online.size < 2) {
                    chatActivity.mAdminCount = 0L
                    chatActivity.mMemberCount = 0L
                    // Kept before modeMaster is cleared so it can be left out of the candidate
                    // accounts below.
                    val formerMaster = chatActivity.modeMaster
                    chatActivity.modeMaster = ""
                    chatActivity.chatMode = "none"
                    chatActivity.setTalkMode(false)
                    chatActivity.setGroupMode(false)
                    chatActivity.setVoiceLine(false)
                    chatActivity.findViewById<TextView>(R.id.chat_hint)
                            .text = chatActivity.getString(R.string.weikaimoshi)
                    chatActivity.isMicHolding = false
                    chatActivity.holdingMaster = ""

                    // The grab animation is stopped and the sound played only if the chat dialog
                    // is showing.
                    if (chatActivity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE) {
                        chatActivity.setGrabAnimation(false);
                        TeamSoundPlayer.instance().play()
                    }

                    chatActivity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                    chatActivity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE

                    AVChatManager.getInstance().muteLocalAudio(true)

                    val account = PreferencesUtils.getString(chatActivity, "accid", "")
                    val currentUser = chatActivity.list.firstOrNull { it.mobile == account }
                    val priority = currentUser?.priority ?: ""
                    var member = false
                    // Admin controls go to the room master or an entry with priority "0". An
                    // account missing from the list gets an empty priority and stays disabled
                    // unless it is the room master.
                    if (account == chatActivity.roomMaster || priority == "0") {
                        member = true
                    }
                    chatActivity.setAdminEnable(member)

                    chatActivity.setMuteAll(true)
                    chatActivity.setLocalMicMute(true)
                    chatActivity.setLocalAudioMute(true)

                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)

                    chatActivity.getAllStatusData("1")

                    // The former mode master is passed over, so the first other online account posts.
                    val onOnlineOffline = chatActivity.accountsOnline.filter { it != formerMaster }
                    if (onOnlineOffline.isNotEmpty()) {
                        val first = chatActivity.accountsOnline.filter { it != formerMaster }.first()
                        val accid = PreferencesUtils.getString(chatActivity, "accid", "")
                        // Only the account equal to that first candidate posts the request and
                        // sends the command; every other one stops after the local reset.
                        if (accid == first) {
                            OkGo.post<String>(BaseHttp.off_talkback_status)
                                    .tag(chatActivity)
                                    .params("clusterId", chatActivity.roomName)
                                    .execute(object :
                                            StringDialogCallback(chatActivity.baseContext) {
                                        override fun onSuccessResponse(
                                                response: Response<String>,
                                                msg: String,
                                                msgCode: String
                                        ) {
                                            // Repeats the local reset from above once the server
                                            // accepts the request.
                                            chatActivity.modeMaster = ""
                                            chatActivity.chatMode = "none"
                                        }
                                    })
                            // Runs right after the post is queued, without waiting for its
                            // response, and the command's callback body is empty.
                            chatActivity.getStatusData(0) {
                                sendControlCommand(chatActivity.chatId, 0x41) {

                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
