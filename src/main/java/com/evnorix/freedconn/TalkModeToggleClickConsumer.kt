/*
 * Handles a click on the talk-mode button. Clicks are ignored while the chat dialog is showing.
 * While group mode is on, the click is refused with a centered toast. Otherwise the handler moves
 * to the main thread and asks getStatusData for the opposite of the current talk-mode status.
 * TalkModeStatusCallback then sends the command and updates the screen.
 */
package com.evnorix.freedconn

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.sendControlCommand
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class TalkModeToggleClickConsumer<T>
constructor(
    private val clickedView: View,
    private val activity: NetworkChatActivity
) : Consumer<Any> {

    /**
     * The event value is never read; only the activity's view and mode state decide what happens.
     */
    @Throws(Exception::class)
    override fun accept(aVoid: Any) {
        // Clicks are ignored while the chat dialog is showing.
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            // Talk mode and group mode are mutually exclusive, so group mode must be switched off
            // first.
            if (activity.isGroupModeOn) {
                var string = activity.getString(R.string.network_chat_off_group)
                var toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                // Returning here leaves talk mode, modeMaster and the backend status unchanged.
                return
            }
            // A zero-delay timer so that the block below runs on the main thread, where it touches
            // views.
            Completable.timer(0, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only the account that switched a mode on (modeMaster holds its accid) may
                    // change it. Empty means no one holds it.
                    if (activity.modeMaster.length > 0) {
                        // If no accid is stored, an empty string is compared against a non-empty
                        // modeMaster, so the click is dropped.
                        if (activity.modeMaster != PreferencesUtils.getString(activity, "accid", ""))
                            return@subscribe
                    }
                    // Asks for status 1 to switch on and 0 to switch off; TalkModeStatusCallback sends the command.
                    activity.getStatusData(if (activity.isTalkModeOn) 0 else 1, TalkModeStatusCallback(activity))

                }

        }
    }

}
