/*
 * Configures the callback of a mic-grab command. Success makes this account the mic holder,
 * updates the hint and enters the PTT voice state. Failure and exception both fall back to
 * failedToGrab.
 */
package com.evnorix.freedconn

import android.widget.TextView
import com.evnorix.chatkit._AVChatCallback
import com.evnorix.utils.PreferencesUtils

/**
 * 发送手机Freedconn按钮事件成功后的执行代码块
 */
internal class SendSuccessCommandCallback constructor(val activity: NetworkChatActivity) : (_AVChatCallback<Void?>) -> Unit {

    override fun invoke(callback: _AVChatCallback<Void?>) {
        callback.onSuccess {
            activity.isMicHolding = true
            // PttUpReleaseAction compares this value with the stored accid to decide whether
            // releasing must send a cancel command.
            activity.holdingMaster = PreferencesUtils.getString(activity, "accid", "")
            activity.findViewById<TextView>(R.id.chat_dialog_hint).text =
                activity.getString(R.string.network_chat_mic_done)
            activity.setPttVoice(true)
            activity.setVoiceLine(false)
        }
        callback.onFailed {
            activity.failedToGrab()
        }
        callback.onException {
            //出现异常时会调用
            activity.failedToGrab()
        }
    }
}
