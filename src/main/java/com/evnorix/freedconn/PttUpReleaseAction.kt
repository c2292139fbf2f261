/*
 * Handles release of the PTT button. If the stored account id currently holds the mic, it stops
 * the grab animation and sends a cancel command with a PttUpCallback built on this action.
 * Otherwise it only resets local voice state, which depends on the chat mode.
 */
package com.evnorix.freedconn

import android.widget.ImageView
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Action

/**
 * 握手手机Freedconn按钮释放事件
 */
internal class PttUpReleaseAction constructor(val activity: NetworkChatActivity) : Action {
    override fun run() {
        if (activity.holdingMaster == PreferencesUtils.getString(activity, "accid", "")) {
            activity.setGrabAnimation(false)
            activity.sendCancelCommand(
                PttUpCallback(
                    this
                )
            )
        } else {
            activity.setGrabAnimation(false)
            if (activity.chatMode == "Intercom") {
                activity.setPttVoice(false)
            } else {
                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(
                    R.mipmap.icon35
                )
                activity.setVoiceLine(true)
            }
        }
    }
}
