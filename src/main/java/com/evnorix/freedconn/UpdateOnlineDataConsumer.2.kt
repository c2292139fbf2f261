package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.TeamSoundPlayer
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.functions.Consumer

internal class UpdateOnlineDataConsumer<T>(private val activity: NetworkChatActivity4) : Consumer<Long> {
    override fun accept(l: Long) {
        activity.getInfoData(false) {
            val accid = PreferencesUtils.getString(activity, "accid", "")
            val list = activity.list.find { it.mobile == accid }
            val priority = list?.priority?:""
            var priorityFlag=false
            // Admin controls go to the room master or to a member whose priority is "0". A user
            // missing from the list gets "", so only the master check applies.
            if (accid == activity.roomMaster||priority=="0"){
                priorityFlag=true
            }
            activity.findViewById<TextView>(R.id.chat_level).visibility = if (accid == activity.roomMaster)
                View.VISIBLE else View.GONE
            // With talk mode "none", every talk state is cleared: the mic holder is dropped, the
            // PTT button is hidden and local audio is muted.
            if (activity.chatMode == "none") {
                activity.setTalkMode(false)
                activity.setGroupMode(false)
                activity.setVoiceLine(false)
                activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"
                activity.isMicHolding = false
                activity.holdingMaster = ""
                // The grab animation and sound are only reset if the chat dialog is on screen.
                val enable = activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE
                if (enable) {
                    activity.setGrabAnimation(false)
                    TeamSoundPlayer.instance().play()
                }
                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                AVChatManager.getInstance().muteLocalAudio(true)
                activity.setAdminEnable(priorityFlag)
                activity.setMuteAll(true)
                activity.setLocalMicMute(true)
                activity.setLocalAudioMute(true)
                TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                activity.getAllStatusData("1")
            }
        }
    }
}
