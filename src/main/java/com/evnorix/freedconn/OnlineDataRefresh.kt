/*
 * After room info is refetched, this works out the current user's role. When no chat mode is
 * active, it also resets the activity's mic, talk and audio state and then requests fresh status.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.TeamSoundPlayer
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager

internal class OnlineDataRefresh(private val consumer: OnlineDataConsumer) : ()->Unit {

    override fun invoke() {
        val activity = consumer.activity
        val phone = PreferencesUtils.getString(activity, "accid", "")
        // If the user is not in the list or has no priority, the value is an empty string, so only
        // the room master counts as admin.
        val priority = activity.list.find { it.mobile == phone }?.priority ?: ""
        // isMe is true for the room master or any member whose priority is "0". It decides whether
        // admin controls are enabled.
        val isMe = phone == activity.roomMaster || priority == "0"
        // The level label is shown to the room master only, whatever their priority.
        activity.findViewById<TextView>(R.id.chat_level).visibility = if (phone == activity.roomMaster) View.VISIBLE else View.GONE

        // 未开启任何模式时，重置麦序和音频状态
        if ("none" == activity.chatMode) {
            activity.setTalkMode(false)
            activity.setGroupMode(false)
            activity.setVoiceLine(false)//排麦状态改成未排队
            activity.findViewById<TextView>(R.id.chat_hint).text = activity.getString(R.string.weikaimoshi)
            activity.isMicHolding = false // 设置为主动释麦
            activity.holdingMaster = ""
            // The grab animation stops and the sound plays only when the chat dialog is currently
            // visible.
            if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE) {
                activity.setGrabAnimation(false)
                TeamSoundPlayer.instance().play()
            }
            activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
            activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
            AVChatManager.getInstance().muteLocalAudio(true)
            activity.setAdminEnable(isMe)
            activity.setMuteAll(true)
            activity.setLocalMicMute(true)
            activity.setLocalAudioMute(true)
            TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)

            // The status refetch is requested only in the no-mode branch.
            activity.getAllStatusData("1")
        }

    }

}
