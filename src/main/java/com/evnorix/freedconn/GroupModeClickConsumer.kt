/*
 * Handles a tap on the group-mode control by showing a loading dialog, waiting a random delay,
 * checking which account owns the current mode, fetching status and then sending a control
 * command. The two mode buttons stay disabled from the tap until doFinally, so a second request
 * cannot start in the meantime. Only the command's success handler changes state: it flips group
 * mode, sets or clears modeMaster, and switches the mute flags, chat mode, PTT icon and team call
 * enable flag together.
 */
package com.evnorix.freedconn

import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.evnorix.chatkit.sendControlCommand
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.utils.DialogHelper
import com.evnorix.utils.PreferencesUtils
import com.evnorix.utils.RandomLength
import com.netease.nimlib.sdk.avchat.AVChatManager

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Toggles broadcast (group) mode after the same guards and random delay as the talk button, then
 * reconfigures audio when the command succeeds.
 */
class GroupModeClickConsumer<T>(
    private val clickedView: View,
    private val activity: NetworkChatActivity
) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            activity.findViewById<TextView>(R.id.chat_single).isEnabled = false

            activity.findViewById<TextView>(R.id.chat_all).isEnabled = false

            // Talk and group mode exclude each other. With talk mode on, a centred toast is shown
            // and the buttons are re-enabled here, because the early return never reaches
            // doFinally.
            if (activity.isTalkModeOn) {
                val toast = Toast.makeText(
                    activity,
                    activity.getString(R.string.network_chat_off_talk),
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0,0)
                toast.show()

                activity.findViewById<TextView>(R.id.chat_single).isEnabled = true
                activity.findViewById<TextView>(R.id.chat_all).isEnabled = true
                return
            }

            SystemClock.sleep(500)
            // The delay comes from RandomLength.createRandomNumber(100, 2000). The timer runs on
            // the io scheduler and its completion is observed on the main thread, where the view
            // updates below happen.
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
                    // A non-empty modeMaster that differs from the stored "accid" means another
                    // account set the mode, so no command is sent. doFinally still restores the
                    // buttons.
                    if(activity.modeMaster.isNotEmpty() &&
                        activity.modeMaster != PreferencesUtils.getString(activity,"accid", "")) {
                        return@subscribe
                    }
                    // Status 0 is requested while group mode is on and 2 while it is off. The mode
                    // returned to the callback picks the byte sent: mode 2 sends 67, and any other
                    // value sends 65.
                    activity.getStatusData(if(activity.isGroupModeOn) 0 else 2) { mode ->
                        val value = if(mode == 2 ) 67.toByte() else 65.toByte()
                        sendControlCommand(activity.chatId, value) {
                            onSuccess {
                                // The flag is flipped first, so every later read of isGroupModeOn
                                // in this handler sees the new state.
                                activity.setGroupMode(!activity.isGroupModeOn)
                                activity.setVoiceLine(activity.isGroupModeOn)
                                activity.findViewById<TextView>(R.id.chat_hint).text = activity.getString(
                                    if (activity.isGroupModeOn) R.string.network_chat_hint2 else R.string.weikaimoshi)
                                // Storing the local accid here lets the ownership check above
                                // block other accounts until this account turns the mode off and
                                // clears it.
                                activity.modeMaster = if(activity.isGroupModeOn) PreferencesUtils.getString(
                                    activity,
                                    "accid",
                                    ""
                                ) else ""
                                //改变当前用户角色
                                //开启广播模式
                                if (activity.isGroupModeOn) {
                                    activity.setMuteAll(false)
                                    activity.setLocalMicMute(false)
                                    activity.setLocalAudioMute(false)
                                    activity.chatMode = "group"
                                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                                    // The PTT button is made visible only when more than one
                                    // listed member is online. With one or none online, it keeps
                                    // its current visibility.
                                    if (activity.list.filter {
                                            it.isOnline
                                        }.size > 1) {
                                        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                                    }
                                    activity.checkFreedconn()
                                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                                    // Passes the activity's isLocalMute flag, as the setters above
                                    // left it, to the SDK's local audio mute.
                                    AVChatManager.getInstance().muteLocalAudio(activity.isLocalMute)
                                }
                                //关闭广播模式
                                else {
                                    activity.setMuteAll(true)
                                    activity.setLocalMicMute(true)
                                    activity.setLocalAudioMute(true)
                                    activity.chatMode = "none"
                                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                                    //必须关闭语音房间使用权
                                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                                    AVChatManager.getInstance().muteLocalAudio(true)
                                }
                                // Status string "0" is sent after group mode turns on and "1"
                                // after it turns off.
                                activity.getAllStatusData(if(activity.isGroupModeOn) "0" else "1")
                            }
                        }
                    }
                }
        }
    }
}
