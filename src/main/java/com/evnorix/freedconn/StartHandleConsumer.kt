/*
 * Opens NetworkHandleActivity with type "3", the room id and the member list on click, unless a
 * chat dialog is showing.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class StartHandleConsumer<T>(private val clickedView: View, private val activity: NetworkChatActivity) : Consumer<Any> {

    override fun accept(t: Any?) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            // Row taps in ItemClickListener use types "1" and "2", so "3" marks this entry point.
            activity.startActivity<NetworkHandleActivity>("type" to "3", "roomId" to activity.roomName, "list" to activity.list)
        }
    }
}
