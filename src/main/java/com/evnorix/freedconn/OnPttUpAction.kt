/*
 * Runs when the PTT button is released and always stops the grab animation. If the local account
 * holds the mic, it sends a cancel command; otherwise the reset depends on chatMode.
 */
package com.evnorix.freedconn

import android.widget.ImageView
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Action

internal class OnPttUpAction(private val activity: NetworkChatActivity) : Action {
    override fun run() {
        if (activity.holdingMaster == PreferencesUtils.getString(activity, "accid", "")) {
            //取消抓麦
            activity.setGrabAnimation(false)
            // PTT voice is turned off in the lambda passed to sendCancelCommand rather than here.
            activity.sendCancelCommand { activity.setPttVoice(false) }
        } else {
            activity.setGrabAnimation(false)
            // Any mode other than "Intercom", including "group" and "none", restores the icon35
            // image and shows the voice line.
            if (activity.chatMode == "Intercom")
                activity.setPttVoice(false)
            else {
                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                activity.setVoiceLine(true)
            }
        }
    }
}
