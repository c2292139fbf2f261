/*
 * Opens NetworkHandleActivity with type "3", roomName as roomId and the member list, but only
 * while the chat_dialog overlay is not visible.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

/**
 *  desc: 更多
 */
 class NetworkChatActivityInitListenersOneClick6<T : Any>(
    private val clickedView: View, private val activity: NetworkChatActivity
) : Consumer<T> {
    override fun accept(t: T) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            activity.startActivity<NetworkHandleActivity>(
                "type" to "3",
                "roomId" to activity.roomName,
                "list" to activity.list
            )
        }
    }

}
