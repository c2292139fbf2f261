/*
 * Opens NetworkNameActivity for the current room, passing roomName as clusterId and clusterName as
 * name.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

/**
 *  desc: 修改群聊名称
 */
 class NetworkChatActivityInitListenersOneClick8<T : Any>(
    private val clickedView: View, private val activity: NetworkChatActivity
) : Consumer<T> {
    override fun accept(t: T) {
        // Requires a hidden overlay and a non-empty roomName. The screen opens only when the
        // stored accid equals roomMaster; otherwise the click does nothing.
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE
            && activity.roomName.isNotEmpty()
        ) {
            if (activity.roomMaster == PreferencesUtils.getString(activity, "accid", "")) {
                activity.startActivity<NetworkNameActivity>(
                    "clusterId" to activity.roomName,
                    "name" to activity.clusterName
                )
            }
        }
    }

}
