package com.evnorix.freedconn

import android.view.Gravity
import android.widget.Toast
import com.evnorix.chatkit._AVChatCallback
import com.netease.nimlib.sdk.avchat.model.AVChatData

/**
 * Invoked with the call-start callback. Success is handed to StartRtcSuccessCallback; on failure a
 * centered toast is shown and the activity is closed, with no retry.
 */
internal class StartRtcCallback(private val activity: NetworkChatActivity4) :
    (_AVChatCallback<AVChatData>) -> Unit {
    override fun invoke(callback: _AVChatCallback<AVChatData>) {
        callback.apply {
            onSuccess(StartRtcSuccessCallback(this@StartRtcCallback))
            onFailed {
                //这里获取到结果失败
                Toast.makeText(activity, activity.getString(R.string.network_chat_error_join), Toast.LENGTH_SHORT).apply {
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
                activity.finish()
            }
        }
    }

}
