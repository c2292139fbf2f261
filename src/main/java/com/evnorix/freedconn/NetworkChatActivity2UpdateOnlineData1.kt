/*
 * Runs on each emitted Long by reloading member info through getInfoData(false) and updating the
 * UI in its callback. It recomputes admin rights and the visibility of the room-master level. When
 * chatMode is "none" it tears down talk state: it clears mic holding, stops the grab animation,
 * mutes audio, hides PTT, disables team AV and loads status "1".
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
import io.reactivex.functions.Consumer

internal class NetworkChatActivity2UpdateOnlineData1(private val activity: NetworkChatActivity) : Consumer<Long> {
    /**
     * The emitted value is not read; each emission just triggers a refresh.
     */
    override fun accept(long: Long){
        activity.getInfoData(false) {
            val account = PreferencesUtils.getString(activity, "accid", "")
            val userInfo = activity.list.find { it.mobile == account }
            val priority = userInfo?.priority ?: ""
            //是否拥有管理员权限
            val isAdmin = account == activity.roomMaster || priority == "0"

            val level = activity.findViewById<TextView>(R.id.chat_level);
            level.visibility = if (account == activity.roomMaster) View.VISIBLE else View.GONE
            // In any other mode, only the level badge is updated.
            if (activity.chatMode == "none") {
                activity.setTalkMode(false)
                activity.setGroupMode(false)
                activity.setVoiceLine(false)
                activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"

                activity.isMicHolding = false
                activity.holdingMaster = ""
                // The grab animation stops and the sound plays only if the grab dialog is
                // currently showing.
                if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE) {
                    activity.setGrabAnimation(false)
                    TeamSoundPlayer.instance().play()
                }

                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                AVChatManager.getInstance().muteLocalAudio(true);

                // Unlike the join path, admin controls follow isAdmin directly without checking
                // modeMaster.
                activity.setAdminEnable(isAdmin)
                activity.setMuteAll(true)
                activity.setLocalMicMute(true)
                activity.setLocalAudioMute(true)

                TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                activity.getAllStatusData("1")
            }
        }
    }
}
