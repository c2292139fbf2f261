/*
 * Hands the request callback a `LoginAgainSuccess` tied to this activity.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._RequestCallback

class LoginAgainRequest(val activity :NetworkChatActivity) : (_RequestCallback) -> Unit {

    override fun invoke(callback: _RequestCallback) {
        callback.onSuccess(LoginAgainSuccess(this))
    }
}
