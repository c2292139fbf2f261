/*
 * Routes the send-command result so that both a failure code and an exception call the activity's
 * failedToGrab, while success only reads the member list size.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback

internal class NetworkChatActivity2SendSuccessCommand1(private val activity: NetworkChatActivity) : Function1<_AVChatCallback<Void>, Unit> {
    override operator fun invoke(callback:_AVChatCallback<Void>){
        callback.onSuccess { param -> activity.list.size }
        callback.onFailed { code -> activity.failedToGrab() }
        callback.onException { exception -> activity.failedToGrab() }
    }
}
