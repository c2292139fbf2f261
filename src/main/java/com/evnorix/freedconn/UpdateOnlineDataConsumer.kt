/*
 * On each Long tick, reloads member info with getInfoData(false), then in its completion block
 * finds the current user and applies their role. The user is found by matching the "accid"
 * preference against activity.list. Admin rights and the level label come from roomMaster and the
 * member's priority. When chatMode is "none", the talk session is torn down in one pass: the talk,
 * group and voice-line modes and the mic hold are cleared, and the PTT button is hidden. Audio is
 * then muted both in AVChatManager and in the activity, and a status refresh is requested.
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

class UpdateOnlineDataConsumer<T>(private val activity: NetworkChatActivity) : Consumer<Long> {
    override fun accept(l: Long) {
        // The tick value l is never read, so each tick only triggers this refresh.
        activity.getInfoData(false) {
            val mobile = PreferencesUtils.getString(activity,"accid","")
            val mListData = activity.list.find {
                it.mobile == mobile
            }
            // A user missing from the list yields an empty priority, so only the roomMaster match
            // can make them admin.
            val priority = mListData?.priority ?: ""
            val admin = mobile == activity.roomMaster || priority == "0"
            val levelText = activity.findViewById<TextView>(R.id.chat_level)
            levelText.visibility = if (mobile == activity.roomMaster) View.VISIBLE
            else
                View.GONE
            if (activity.chatMode == "none") {
                activity.setTalkMode(false)
                activity.setGroupMode(false)
                activity.setVoiceLine(false)
                val hintText = activity.findViewById<TextView>(R.id.chat_hint)
                hintText.text = "管理员未开启对讲模式"
                activity.isMicHolding = false
                activity.holdingMaster = ""
                // The grab animation is stopped and the sound played only while the chat dialog is
                // visible.
                val flag = activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE
                if (flag) {
                    activity.setGrabAnimation(false)
                    TeamSoundPlayer.instance().play()
                }
                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                AVChatManager.getInstance().muteLocalAudio(true)
                // Admin controls stay enabled for admins even while talk mode is off.
                activity.setAdminEnable(admin)
                activity.setMuteAll(true)
                activity.setLocalMicMute(true)
                activity.setLocalAudioMute(true)
                TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                activity.getAllStatusData("1")
            }
        }
    }
}
