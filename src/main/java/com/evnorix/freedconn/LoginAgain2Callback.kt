/*
 * Wraps a request callback so that a successful login continues in LoginAgain2LoginHandler.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._RequestCallback

internal class LoginAgain2Callback(val activity: NetworkChatActivity) : (_RequestCallback) -> Unit {
    override fun invoke(callback: _RequestCallback) {
        callback.onSuccess(LoginAgain2LoginHandler(this))
    }
}
