/*
 * Opens NetworkNameActivity with the room id and current name, but only for the room master. It
 * does nothing while the chat dialog overlay is showing or when roomName is empty.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class NetworkChatActivity2InitListenersOneClick8<T>(private val clickedView: View, private val activity: NetworkChatActivity) : Consumer<Any>
{

    override fun accept(v: Any) {
        if (!(activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE)) {
            if (!activity.roomName.isEmpty()) {
                // Master status means the stored "accid" preference equals roomMaster.
                var isMaster=activity.roomMaster == PreferencesUtils.getString(activity, "accid", "")
                if (isMaster) {
                    activity.startActivity<NetworkNameActivity>("clusterId" to activity.roomName,"name" to activity.clusterName)
                }
            }
        }
    }

}
