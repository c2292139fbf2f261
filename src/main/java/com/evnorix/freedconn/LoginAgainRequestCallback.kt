/*
 * Hands the request callback a success handler that starts the leave-then-rejoin chain for the
 * activity.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._RequestCallback

/**
 * 重新登录成功后重新加入房间
 */
class LoginAgainRequestCallback(val outer: NetworkChatActivity) : (_RequestCallback) -> Unit {
    override fun invoke(callback: _RequestCallback) {
        callback.onSuccess(LoginAgainLoginCallback(this))
    }
}
