/*
 * A chat callback that does nothing when invoked.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback

internal object NetworkChatSendAdminCallback:(_AVChatCallback<Void?>)->Unit {
    override fun invoke(callback: _AVChatCallback<Void?>) = Unit
}
