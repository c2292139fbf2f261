/*
 * Toggles the chat room between all-muted and unmuted when the control is clicked. It passes the
 * new status to getAllStatusData and changes local state only inside that call's callback.
 * Unmuting turns the mic, audio and team AV back on and decides whether the push-to-talk button
 * may appear. Muting turns them all off and hides that button.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Consumer

 class NetworkChatActivityInitListenersOneClick5<T : Any>(
    private val clickedView: View, private val activity: NetworkChatActivity
) : Consumer<T> {
    override fun accept(t: T) {
            // Clicks are ignored while the chat_dialog overlay is visible or chatMode is "none".
            if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            if (activity.chatMode != "none") {
                // Sends "0" when currently all-muted, since this branch unmutes, and "1"
                // otherwise. The trailing lambda performs the actual toggle.
                activity.getAllStatusData(if (activity.isLocalAllMute) "0" else "1"){
                    if (activity.isLocalAllMute) {
                        activity.setMuteAll(false)
                        activity.setLocalMicMute(false)
                        activity.setLocalAudioMute(false)
                        //开麦
                        if (activity.isGroupModeOn) {
                            activity.setVoiceLine(true)
                        } else {
                            activity.setVoiceLine(false)
                        }
                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                        activity.checkFreedconn()
                        activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                        // In group mode the push-to-talk button shows only for the room master or
                        // a member with priority "0", and only if more than one member in
                        // activity.list is online. For example, 3 members with 2 online gives
                        // VISIBLE, and 1 online gives INVISIBLE.
                        if (activity.chatMode == "group") {
                            val accid = PreferencesUtils.getString(activity, "accid", "")
                            val data = activity.list.firstOrNull { it -> it.mobile == accid }
                            val level = data?.priority ?: ""
                            val allow =
                                accid == activity.roomMaster || level == "0"
                            activity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                                    if (allow) {
                                        if (activity.list.filter { it.isOnline }.size > 1) {
                                            View.VISIBLE
                                        } else {
                                            View.INVISIBLE
                                        }
                                    } else {
                                        View.INVISIBLE
                                    }
                        }else{
                            // Outside group mode this branch only ever sets VISIBLE, when more
                            // than one member is online; otherwise the current visibility stays as
                            // it is.
                            if (activity.list.filter { it.isOnline }.size > 1) {
                                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                            }
                        }
                    }else{
                        activity.setMuteAll(true)
                        activity.setLocalMicMute(true)
                        activity.setLocalAudioMute(true)
                        activity.setVoiceLine(false)
                        activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                        //关麦
                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                    }
                }
            }
        }
    }

}
