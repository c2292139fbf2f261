/*
 * Toggles mute-all for the current chat room when the chat dialog overlay is not showing and
 * chatMode is not "none". The request goes through getAllStatusData, and all local changes happen
 * in its callback. Unmuting turns on the mic, audio, voice line and team AV, then decides whether
 * the push-to-talk button shows. Muting turns all of these off and hides the button.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Consumer

class NetworkChatActivity2InitListenersOneClick5<T>(private val clickedView: View, private val activity: NetworkChatActivity) : Consumer<Any>
{

    override fun accept(v: Any) {
        if (!(activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE)) {
            if (activity.chatMode != "none") {
                // The first argument is "0" when the room is currently muted and "1" when it is
                // not, so the request asks for the opposite of the current state.
                activity.getAllStatusData(if (activity.isLocalAllMute) "0" else "1", fun(it: String) {
                    // This branches on isLocalAllMute as it reads when the callback runs, and the
                    // setMuteAll calls below then flip it.
                    if (activity.isLocalAllMute) {

                        activity.setMuteAll(false)
                        activity.setLocalMicMute(false)
                        activity.setLocalAudioMute(false)

                        // The voice line comes back on only in group mode; muting turns it off in
                        // every mode.
                        activity.setVoiceLine(activity.isGroupModeOn)
                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                        activity.checkFreedconn();
                        activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)

                        //是否有发言权利
                        if (activity.chatMode == "group") {
                            // The user is matched to a member entry by mobile number. If nothing
                            // matches, priority stays empty, so only matching roomMaster can allow
                            // speaking.
                            val accid = PreferencesUtils.getString(activity, "accid", "")
                            var meData=activity.list.firstOrNull { user ->
                                user.mobile == accid
                            }
                            val priority=meData?.priority ?:""
                            // For example, a member with priority "1" who is not the master gets
                            // INVISIBLE even when several members are online.
                            val allow = accid == activity.roomMaster || priority=="0"
                            activity.findViewById<ImageView>(R.id.chat_ptt).visibility = if (allow) {
                                // At least two members must be online, since pushing to talk to
                                // yourself has no listener.
                                if (activity.list.filter { user ->
                                            user.isOnline
                                        }.size > 1) {
                                    View.VISIBLE
                                } else {
                                    View.INVISIBLE
                                }
                            } else {
                                View.INVISIBLE
                            }
                        } else {
                            // Outside group mode the button is only ever made visible here. With
                            // one or no member online it keeps whatever visibility it already had.
                            if (activity.list.filter { user ->
                                        user.isOnline
                                    }.size > 1) {
                                activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                            }
                        }

                    } else {

                        activity.setMuteAll(true)
                        activity.setLocalMicMute(true)
                        activity.setLocalAudioMute(true)
                        activity.setVoiceLine(false)
                        activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                        TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)

                    }

                })

            }

        }
    }


}
