/*
 * Handles the result of joining the RTC room. On success it stores the chat id, marks the local
 * account online and works out admin rights. It then sets the mode UI from chatMode and starts
 * everyone fully muted with the PTT button hidden, unmuting only when a mode master exists and the
 * user panel is closed. It then refreshes timing, audio routing and online data, and sends and
 * checks admin commands. If the local user is the mode master and no other member has
 * talkbackStatus "0", it resets the room to "none". On failure it shows a centered toast and
 * closes the activity.
 */
package com.evnorix.freedconn

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit._AVChatCallback
import com.evnorix.chatkit.sendControlCommand
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData

internal class NetworkChatActivity2StartRtc1(private val activity: NetworkChatActivity) : Function1<_AVChatCallback<AVChatData>, Unit> {
    override operator fun invoke(callback:_AVChatCallback<AVChatData>){
        callback.onSuccess { data ->
            activity.chatId = data!!.chatId
            activity.setChatting(true)
            // The account falls back to an empty string when "accid" is not stored, and every
            // later comparison uses that value.
            val account = PreferencesUtils.getString(activity, "accid", "")
            activity.accountsOnline.add(account)

            AVChatManager.getInstance().muteAllRemoteAudio(false)
            val userInfo = activity.list.find { it.mobile == account }
            // A priority of "0" grants admin rights; an account missing from the list gets an
            // empty priority, so only roomMaster can make it admin.
            val priority = userInfo?.priority ?: ""
            //是否拥有管理员权限
            val isAdmin = account == activity.roomMaster || priority == "0"

            val level = activity.findViewById<TextView>(R.id.chat_level);
            level.visibility = if (account == activity.roomMaster) View.VISIBLE else View.GONE

            if (isAdmin) {
                // An admin gets the controls only while no mode master is set or they are that
                // master; admin A with modeMaster B gets them disabled.
                activity.setAdminEnable(activity.modeMaster.isEmpty() || activity.modeMaster == account);
            } else {
                activity.setAdminEnable(false)
            }

            // This when has no else branch, so any other chatMode leaves talk mode, group mode and
            // the hint as they were.
            when (activity.chatMode) {
                "Intercom" -> {
                    activity.setTalkMode(true)
                    activity.setGroupMode(false)
                    activity.findViewById<TextView>(R.id.chat_hint).text = activity.getString(R.string.network_chat_hint1)
                }
                "group" -> {
                    activity.setTalkMode(false)
                    activity.setGroupMode(true)
                    activity.findViewById<TextView>(R.id.chat_hint).text = activity.getString(R.string.network_chat_hint2)
                }
                "none" -> {
                    activity.setTalkMode(false)
                    activity.setGroupMode(false)
                    activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"
                }
            }
            // This muted state is the default; only the mode-master branch below lifts it.
            activity.setMuteAll(true)
            activity.setLocalMicMute(true)
            activity.setLocalAudioMute(true)

            activity.setVoiceLine(false)

            activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
            activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
            AVChatManager.getInstance().muteLocalAudio(true)

            // An open chat_user panel takes precedence: audio stays muted and status "1" loads
            // even when a mode master exists.
            if (activity.findViewById<FrameLayout>(R.id.chat_user).visibility == View.VISIBLE) {
                activity.getAllStatusData("1");
            } else if (activity.modeMaster.isNotEmpty()) {
                //管理员存在时则允许上麦成员发声
                when (activity.chatMode) {
                    "Intercom" -> {
                        // In Intercom the UI mutes are cleared, but local audio is muted again at
                        // the SDK further down and the voice line stays off.
                        activity.setMuteAll(false)
                        activity.setLocalMicMute(false)
                        activity.setLocalAudioMute(false)

                        activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                        // The PTT button appears only when more than one member is online; with a
                        // single online member it stays hidden.
                        if (activity.list.filter { it.isOnline }.size > 1) {
                            activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                        }
                        activity.checkFreedconn()

                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                        AVChatManager.getInstance().muteLocalAudio(true);

                        activity.getAllStatusData("0")
                    }
                    "group" -> {
                        activity.setMuteAll(false)
                        activity.setLocalMicMute(false)
                        activity.setLocalAudioMute(false)
                        activity.setVoiceLine(true)

                        activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                        if (activity.list.filter { it.isOnline }.size > 1) {
                            activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                        }
                        activity.checkFreedconn()

                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(true);
                        // Group mode keeps the user's own isLocalMute choice instead of forcing
                        // local audio muted.
                        AVChatManager.getInstance().muteLocalAudio(activity.isLocalMute)

                        activity.getAllStatusData("0");
                    }
                }
            } else {
                // Without a mode master, status "1" loads and the PTT button stays hidden.
                activity.getAllStatusData("1");
                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
            }
            activity.updateTiming();
            activity.forceVoiceToBluetooth();
            activity.updateOnlineData()

            // Admin commands are sent before they are checked.
            activity.sendAdminCommand()

            activity.checkAdminCommand()
            if (activity.modeMaster == PreferencesUtils.getString(activity, "accid", "")) {
                // Every member except the mode master is collected; none() is true for an empty
                // list, so a master alone in the room also releases.
                val memberInfoList = activity.list.filter { it ->
                    (it.mobile != activity.modeMaster)
                };
                //再次检测无成员时释放管理员
                if (memberInfoList.none { it.talkbackStatus == "0" }) {
                    // The reset runs inside the getStatusData(0) callback, so the mode fields
                    // change only after that call reports back.
                    activity.getStatusData(0) { code ->
                        activity.modeMaster = ""
                        activity.chatMode = "none"
                        activity.setTalkMode(false)
                        activity.setGroupMode(false)
                        activity.setVoiceLine(false)
                        activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"

                        activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                        AVChatManager.getInstance().muteLocalAudio(true);

                        // Admin controls are re-enabled because the mode master is now cleared.
                        activity.setAdminEnable(true)
                        activity.setMuteAll(true)
                        activity.setLocalMicMute(true)
                        activity.setLocalAudioMute(true)

                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                        activity.getAllStatusData("1");
                        // The control command is sent with an empty callback, so its outcome is
                        // ignored.
                        sendControlCommand(activity.chatId, 65.toByte()){}
                    }
                }
            }
        }
        callback.onFailed { code ->
            val toast = Toast.makeText(activity, activity.getString(R.string.network_chat_error_join), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show()
            activity.finish()
        }
    }
}
