/*
 * Handles release of the PTT button. In "Intercom" mode, an exact and case-sensitive match, it
 * turns PTT voice off. In any other mode it resets chat_ptt to icon35 and calls
 * setVoiceLine(true).
 */
package com.evnorix.freedconn

import android.widget.ImageView

internal class PttUpCallback(
    private val handler: PttUpReleaseAction
) : Function0<Unit> {
    override fun invoke() {
        if (handler.activity.chatMode == "Intercom") { //对讲模式 ptt跟着走
            handler.activity.setPttVoice(false)
        } else { //放开录音
            handler.activity.findViewById<ImageView>(R.id.chat_ptt)
                .setImageResource(R.mipmap.icon35)
            // 停止语音条
            handler.activity.setVoiceLine(true)
        }
    }
}
