/*
 * Opens the rename screen for the current cluster on click. It acts only for the room master, only
 * once a room name exists, and only while no chat dialog is showing.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class NameClickConsumer<T>(private val clickedView: View, private val activity: NetworkChatActivity) : Consumer<Any> {

    override fun accept(t: Any?) {
        // Master status is checked by comparing roomMaster with the "accid" preference, which
        // defaults to "".
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE && activity.roomName.isNotEmpty() && activity.roomMaster == PreferencesUtils.getString(activity, "accid", "")) {
            activity.startActivity<NetworkNameActivity>("clusterId" to activity.roomName, "name" to activity.clusterName)
        }
    }

}
