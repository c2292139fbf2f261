/*
 * After a successful cancel command, marks the mic as free, clears the holder and then runs the
 * given event; failures change nothing here.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback

/**
 * 发送手机Freedconn按钮事件成功后的执行代码块
 */
internal class SendCancelCommandCallback constructor(val activity: NetworkChatActivity, val event: ()->Unit) : (_AVChatCallback<Void?>) -> Unit {

    override fun invoke(callback: _AVChatCallback<Void?>) {
        callback.onSuccess {
            activity.isMicHolding = false
            activity.holdingMaster = ""
            event()
        }
    }
}
