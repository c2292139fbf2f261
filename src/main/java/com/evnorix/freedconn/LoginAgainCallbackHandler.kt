/*
 * Registers a LoginAgainCallbackSuccessHandler, built around this handler, as the success callback
 * of the given _RequestCallback.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._RequestCallback

class LoginAgainCallbackHandler(
    val activity: NetworkChatActivity
) : Function1<_RequestCallback, Unit> {
    override fun invoke(request: _RequestCallback) {
        request.onSuccess(LoginAgainCallbackSuccessHandler(this))
    }
}
