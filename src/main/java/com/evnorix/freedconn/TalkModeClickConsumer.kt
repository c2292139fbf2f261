/*
 * Handles a tap on the talk-mode control. It rejects the tap while group mode is on; otherwise it
 * shows a loading dialog, waits a random delay and, if the local account may change the mode,
 * requests status. Unlike the group-mode handler, it sends no command itself, and everything after
 * the status request is left to TalkModeStatusCallback.
 */
package com.evnorix.freedconn

import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.evnorix.utils.DialogHelper
import com.evnorix.utils.PreferencesUtils
import com.evnorix.utils.RandomLength

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class TalkModeClickConsumer<T>(
    private val clickedView: View,
    private val activity: NetworkChatActivity
) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            // Both mode buttons are disabled so a second tap cannot start a parallel request. The
            // early return below and doFinally re-enable them.
            activity.findViewById<TextView>(R.id.chat_single).isEnabled = false

            activity.findViewById<TextView>(R.id.chat_all).isEnabled = false

            // Group mode blocks talk mode. The buttons are re-enabled here because the early
            // return skips the pipeline and its doFinally.
            if (activity.isGroupModeOn) {
                val toast = Toast.makeText(
                    activity,
                    activity.getString(R.string.network_chat_off_group),
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0,0)
                toast.show()

                activity.findViewById<TextView>(R.id.chat_single).isEnabled = true
                activity.findViewById<TextView>(R.id.chat_all).isEnabled = true
                return
            }

            SystemClock.sleep(500)
            // This is the same delay pipeline as group mode: a random timer on io and completion
            // on the main thread. The dialog is shown on subscribe and dismissed in doFinally
            // after a further 500 ms sleep.
            Completable.timer(RandomLength.createRandomNumber(100,2000).toLong(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe{
                    DialogHelper.showDialog(
                        activity,
                        activity.getString(R.string.loading)
                    )
                }
                .doFinally {
                    SystemClock.sleep(500)
                    DialogHelper.dismissDialog()
                    activity.findViewById<TextView>(R.id.chat_single).isEnabled = true
                    activity.findViewById<TextView>(R.id.chat_all).isEnabled = true
                }
                .subscribe{
                    // Proceeds only when no account holds modeMaster or when the local accid holds
                    // it.
                    if(activity.modeMaster.isNotEmpty() &&
                        activity.modeMaster != PreferencesUtils.getString(activity,"accid", "")) {
                        return@subscribe
                    }
                    // Status 0 is requested while talk mode is on and 1 while it is off.
                    activity.getStatusData(if(activity.isTalkModeOn) 0 else 1, TalkModeStatusCallback(
                        activity
                    ))
                }
        }
    }
}
