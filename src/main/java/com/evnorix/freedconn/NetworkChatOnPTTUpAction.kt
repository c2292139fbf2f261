/*
 * Handles release of the push-to-talk control by stopping the grab animation and resetting the
 * voice UI. In Intercom mode it turns PTT voice off; in any other mode it restores the PTT icon
 * and shows the voice line.
 */
package com.evnorix.freedconn

import android.widget.ImageView
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Action

internal class NetworkChatOnPTTUpAction(private val activity:NetworkChatActivity) : Action {
    override fun run() {
        // When the local account holds the mic, a cancel command goes out first, and the UI resets
        // only after it succeeds.
        if (activity.holdingMaster == PreferencesUtils.getString(activity, "accid", "")) {
            activity.setGrabAnimation(false)
            activity.sendCancelCommand {
                if (activity.chatMode == "Intercom") { // 2.相互对讲：
                    activity.setPttVoice(false)
                } else { // 3.权限监听：
                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                    activity.setVoiceLine(true)
                }
            }
        } else {
            activity.setGrabAnimation(false)
            if (activity.chatMode == "Intercom") { // 2.相互对讲：
                activity.setPttVoice(false)
            } else { // 3.权限监听：
                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                activity.setVoiceLine(true)
            }
        }
    }
}
