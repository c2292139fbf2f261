package com.evnorix.freedconn

import com.evnorix.chatkit._RequestCallback

/**
 * Supplies the callback with a success handler that keeps this request, so later steps can reach
 * its activity.
 */
class LoginAgainRequest(val activity: NetworkChatActivity2) : (_RequestCallback) -> Unit {
    override fun invoke(callback: _RequestCallback) = callback.onSuccess(LoginSuccessHandler(this))
}
