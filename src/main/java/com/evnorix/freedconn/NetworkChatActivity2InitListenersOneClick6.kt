/*
 * Opens NetworkHandleActivity with type "3", the room id and the member list, unless the chat
 * dialog overlay is showing.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class NetworkChatActivity2InitListenersOneClick6<T>(private val clickedView: View, private val activity: NetworkChatActivity) : Consumer<Any>
{

    override fun accept(v: Any) {

        if (!(activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE)) {

            activity.startActivity<NetworkHandleActivity>("type" to "3","roomId" to activity.roomName,"list" to activity.list)

        }
    }


}
