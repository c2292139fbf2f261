/*
 * Applies the result of starting the RTC session to the chat screen. It records the chat id, adds
 * the local account to accountsOnline, grants admin rights to the room master or a priority "0"
 * user, and sets talk controls from chatMode. Everything is first muted with the PTT hidden; only
 * when the user panel is hidden and a mode master exists are the group or Intercom controls
 * unmuted. Shared follow-up calls then run, and a local mode master with no other member at
 * talkback status "0" resets the mode to "none" after getStatusData(0) calls back.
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

internal class StartRtcDataCallback(private val handler: StartRtcCallback) : (AVChatData?) -> Unit {
    override fun invoke(data: AVChatData?) {
        // data is asserted non-null, so a null result throws before any state changes.
        handler.activity.chatId = data!!.chatId
        handler.activity.setChatting(true)
        handler.activity.accountsOnline.add(PreferencesUtils.getString(handler.activity, "accid", ""))
        AVChatManager.getInstance().muteAllRemoteAudio(false)

        val localAccId = PreferencesUtils.getString(handler.activity, "accid", "")
        // The local user is found by matching member mobile to the accid; if none matches, the
        // level defaults to "" and only room mastership can grant admin.
        val localUser = handler.activity.list.firstOrNull { it.mobile == localAccId }
        val localLevel = localUser?.priority
                ?: ""
        val isAdminUser = localAccId == handler.activity.roomMaster || localLevel == "0"
        // The level label shows only for the room master, even though a priority "0" user also
        // counts as admin.
        handler.activity.findViewById<TextView>(R.id.chat_level).visibility = if (localAccId == handler.activity.roomMaster)
            View.VISIBLE
        else
            View.GONE

        // An admin gets controls only if no mode master is set or they are it; e.g. modeMaster "B"
        // with local accid "A" disables them.
        if (isAdminUser)
            handler.activity.setAdminEnable(handler.activity.modeMaster.isEmpty() || handler.activity.modeMaster == localAccId)
        else
            handler.activity.setAdminEnable(false)

        // A chatMode outside these three strings leaves talk mode, group mode and the hint
        // unchanged.
        when (handler.activity.chatMode) {
            "group" -> {
                handler.activity.setTalkMode(false)
                handler.activity.setGroupMode(true)
                handler.activity.findViewById<TextView>(R.id.chat_hint).text = handler.activity.getString(R.string.network_chat_hint2)
            }
            "Intercom" -> {
                handler.activity.setTalkMode(true)
                handler.activity.setGroupMode(false)
                handler.activity.findViewById<TextView>(R.id.chat_hint).text = handler.activity.getString(R.string.network_chat_hint1)
            }
            "none" -> {
                handler.activity.setTalkMode(false)
                handler.activity.setGroupMode(false)
                handler.activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"
            }
        }
        // Mutes every audio path and hides the PTT as a baseline; the branches below unmute only
        // where a mode is active.
        handler.activity.setMuteAll(true)
        handler.activity.setLocalMicMute(true)
        handler.activity.setLocalAudioMute(true)
        handler.activity.setVoiceLine(false)
        handler.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
        handler.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
        AVChatManager.getInstance().muteLocalAudio(true)
        // While the user panel is visible, status "1" is reported and the muted baseline stays.
        if (handler.activity.findViewById<FrameLayout>(R.id.chat_user).visibility == View.VISIBLE)
            handler.activity.getAllStatusData("1")
        else {
            // A non-empty modeMaster means a talk mode is running; with chatMode "none" neither
            // branch matches, so no status call is made here.
            if (handler.activity.modeMaster.isNotEmpty()) {
                when (handler.activity.chatMode) {
                    "group" -> {
                        handler.activity.setMuteAll(false)
                        handler.activity.setLocalMicMute(false)
                        handler.activity.setLocalAudioMute(false)
                        handler.activity.setVoiceLine(true)
                        handler.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                        // The PTT shows only when more than one member is online; with only the
                        // local user online it stays invisible.
                        if (handler.activity.list.filter { it.isOnline }.size > 1)
                            handler.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                        handler.activity.checkFreedconn()
                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                        // Group mode restores the local mute state from isLocalMute, whereas the
                        // Intercom branch keeps local audio muted.
                        AVChatManager.getInstance().muteLocalAudio(handler.activity.isLocalMute)
                        handler.activity.getAllStatusData("0")
                    }
                    "Intercom" -> {
                        handler.activity.setMuteAll(false)
                        handler.activity.setLocalMicMute(false)
                        handler.activity.setLocalAudioMute(false)
                        handler.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                        if (handler.activity.list.filter { it.isOnline }.size > 1)
                            handler.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                        handler.activity.checkFreedconn()
                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                        AVChatManager.getInstance().muteLocalAudio(true)
                        handler.activity.getAllStatusData("0")
                    }
                }
            } else {
                // No mode master: report status "1" and keep the PTT hidden.
                handler.activity.getAllStatusData("1")
                handler.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
            }
        }

        // These follow-up calls run after the mode setup in every branch.
        handler.activity.updateTiming()
        handler.activity.forceVoiceToBluetooth()
        handler.activity.updateOnlineData()
        handler.activity.sendAdminCommand()
        handler.activity.checkAdminCommand()

        // Only the local mode master checks whether the talk mode should be cleared.
        if (handler.activity.modeMaster == PreferencesUtils.getString(handler.activity, "accid", "")) {
            // No other member has talkback status "0": reset the talk mode
            if (handler.activity.list.filter { it.mobile != handler.activity.modeMaster }.none { it.talkbackStatus == "0" }) {
                // The reset runs inside getStatusData(0)'s callback, so modeMaster and chatMode
                // change only once it calls back; e.g. master A with one other member B at status
                // "1" triggers it, while B at "0" leaves the mode running.
                handler.activity.getStatusData(0) {
                    handler.activity.modeMaster = ""
                    handler.activity.chatMode = "none"
                    handler.activity.setTalkMode(false)
                    handler.activity.setGroupMode(false)
                    handler.activity.setVoiceLine(false)
                    handler.activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"
                    handler.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                    handler.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                    AVChatManager.getInstance().muteLocalAudio(true)
                    // Admin controls are enabled because modeMaster has just been emptied.
                    handler.activity.setAdminEnable(true)
                    handler.activity.setMuteAll(true)
                    handler.activity.setLocalMicMute(true)
                    handler.activity.setLocalAudioMute(true)
                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                    handler.activity.getAllStatusData("1")
                    // Sends control command byte 65 on this chat; its completion handler is empty,
                    // so the outcome is ignored.
                    sendControlCommand(handler.activity.chatId, 65.toByte()) {

                    }
                }
            }
        }
    }
}
