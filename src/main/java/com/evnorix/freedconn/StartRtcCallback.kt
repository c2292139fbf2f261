/*
 * Starts the RTC call through a chat-kit callback: success goes to StartRtcDataHandler, and
 * failure shows a centred short toast with the join-error text, then closes the activity.
 */
package com.evnorix.freedconn

import android.view.Gravity
import android.widget.Toast
import com.evnorix.chatkit._AVChatCallback
import com.netease.nimlib.sdk.avchat.model.AVChatData

class StartRtcCallback(val activity: NetworkChatActivity) : (_AVChatCallback<AVChatData>) -> Unit {
    override fun invoke(callback: _AVChatCallback<AVChatData>) {
        callback.onSuccess(StartRtcDataHandler(activity))
        callback.onFailed {
            val text = activity.getString(R.string.network_chat_error_join)
            val toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            // Finish comes after show(), and the toast uses the activity as its context.
            activity.finish()
        }
    }
}
