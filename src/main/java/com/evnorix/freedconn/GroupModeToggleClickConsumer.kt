/*
 * Handles a tap on the group-mode toggle. It stops while the grab dialog is up or talk mode is on.
 * Otherwise, on the main thread, it checks that this account may change the mode and asks the
 * server for the new status. It then sends the room control command, and only when that succeeds
 * does it flip group mode locally. The success branch then sets the mute flags, chatMode,
 * modeMaster, the push-to-talk button and the team AV flag to match the new state, and finally
 * reports the talkback status.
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

class GroupModeToggleClickConsumer<T>
constructor(
    private val clickedView: View,
    private val activity: NetworkChatActivity
) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(aVoid: Any) {
        // Clicks are ignored while the chat dialog is showing.
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            // Group mode cannot start while talk mode is on.
            if (activity.isTalkModeOn) {
                var string = activity.getString(R.string.network_chat_off_talk)
                var toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                // The toast is centred, and the tap ends here with no server request and no
                // command sent.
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
                        // Example: with modeMaster "a1" and stored accid "b2", the tap returns
                        // here without a server call. An empty modeMaster skips this check, so any
                        // account may switch the mode on.
                        if (activity.modeMaster != PreferencesUtils.getString(activity, "accid", ""))
                            return@subscribe
                    }
                    // Asks for status 2 to switch on and 0 to switch off. The command byte is 67
                    // for 2 and 65 otherwise.
                    activity.getStatusData(if (activity.isGroupModeOn) 0 else 2) { requestStatus ->
                        sendControlCommand(activity.chatId, if (requestStatus == 2) 67.toByte() else 65.toByte()) {
                            // Only success is registered. If the command fails or throws, nothing
                            // below runs, and the status already sent through getStatusData is
                            // left as it is.
                            onSuccess {
                                // The mode flips only after the command succeeds, and the lines
                                // below read the new value.
                                activity.setGroupMode(!activity.isGroupModeOn)
                                // Unlike talk mode, the voice line follows group mode.
                                activity.setVoiceLine(activity.isGroupModeOn)
                                // Storing this device's accid when switching on makes later taps
                                // from other accounts stop at the ownership check above. Switching
                                // off clears it.
                                activity.modeMaster = if (activity.isGroupModeOn) PreferencesUtils.getString(activity, "accid", "") else ""
                                if (activity.isGroupModeOn) {
                                    activity.setMuteAll(false)
                                    // This sets isLocalMute to false, so the
                                    // muteLocalAudio(activity.isLocalMute) call further down
                                    // passes false and leaves the mic open.
                                    activity.setLocalMicMute(false)
                                    activity.setLocalAudioMute(false)
                                    activity.chatMode = "group"
                                    // icon35 is the image for an active mode here and icon34 for
                                    // the off state, the same pair the rejoin and command paths
                                    // use.
                                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                                    // The push-to-talk button appears only when more than one
                                    // member is online.
                                    if (activity.list.filter { obj -> obj.isOnline }.size > 1) {
                                        activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                                    }
                                    // This asks the Bluetooth adapter for the headset profile
                                    // proxy, and does nothing when BluetoothHelper.adapter is
                                    // null.
                                    activity.checkFreedconn()
                                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                                    // Restores the user's own mute choice instead of forcing a
                                    // mute as talk mode does.
                                    AVChatManager.getInstance().muteLocalAudio(activity.isLocalMute)
                                } else {
                                    // Switching off sets all three mute flags to true.
                                    // setLocalMicMute and setLocalAudioMute apply them to the SDK
                                    // at once.
                                    activity.setMuteAll(true)
                                    activity.setLocalMicMute(true)
                                    activity.setLocalAudioMute(true)
                                    activity.chatMode = "none"
                                    activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                                    // INVISIBLE keeps the button's space in the layout, so the
                                    // grid does not shift.
                                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                                    TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
                                    // This repeats the mute that setLocalMicMute(true) has already
                                    // applied.
                                    AVChatManager.getInstance().muteLocalAudio(true)
                                }
                                // Sends "0" when group mode is now on and "1" when it is off.
                                activity.getAllStatusData(if (activity.isGroupModeOn) "0" else "1")
                            }
                        }
                    }
                }
        }
    }

}
