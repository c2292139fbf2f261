/*
 * Empty handler: the admin command callback it receives is left unconfigured.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback

internal object SendAdminCommandCallback : (_AVChatCallback<Void?>) -> Unit {

        override fun invoke(callback: _AVChatCallback<Void?>) {

        }
}
