/*
 * Handles a click on the talk-mode control of NetworkChatActivity. While group mode is on it only
 * shows a centered toast. Otherwise the body is deferred to the main thread, where only the mode
 * owner, or anyone when no owner is set, may request the opposite talk state through
 * getStatusData. Unlike the group-mode handler, any resulting state change is left to
 * TalkModeStatusCallback.
 */
package com.evnorix.freedconn

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.evnorix.utils.PreferencesUtils
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Click handler for the talk-mode control. Nothing happens while the chat_dialog overlay is
 * visible.
 */
class TalkModeOffClick(private val clickedView: View, val chatActivity: NetworkChatActivity) : Consumer<Any> {

    @SuppressLint("CheckResult")
    override fun accept(t: Any?) {
        if (chatActivity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            if (chatActivity.isGroupModeOn) {
                val toast = Toast.makeText(
                    chatActivity,
                    chatActivity.getString(R.string.network_chat_off_group),
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            } else {
                // The zero-delay timer, subscribed on io and observed on the main thread, runs the
                // body on the main thread after the click returns; the Disposable is dropped,
                // hence the CheckResult suppression.
                Completable.timer(0, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { ->
                        // Only the user who set the current mode may change it
                        if (chatActivity.modeMaster.isNotEmpty() && chatActivity.modeMaster != PreferencesUtils.getString(
                                chatActivity,
                                "accid",
                                ""
                            )
                        ) {
                            return@subscribe
                        }

                        // Requests 1 to turn talk mode on and 0 to turn it off; e.g. isTalkModeOn
                        // false gives turn = 1.
                        val turn = if (chatActivity.isTalkModeOn) 0 else 1
                        chatActivity.getStatusData(
                            turn,
                            TalkModeStatusCallback(chatActivity)
                        )
                    }
            }
        }
    }
}
