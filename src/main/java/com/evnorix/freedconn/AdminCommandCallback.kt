/*
 * Accepts a chat callback and does nothing with it, registering no handlers.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback

internal object AdminCommandCallback : (_AVChatCallback<Void>) -> Unit {
    override fun invoke(callback: _AVChatCallback<Void>) {
    }
}
