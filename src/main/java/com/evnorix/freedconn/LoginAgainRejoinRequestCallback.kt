/*
 * Builds the login callback used after a connection change. After login it leaves the room, waits,
 * prepares the audio engine and observers again, and rejoins the same roomName. Once the join
 * succeeds, it rebuilds the mode, mute and push-to-talk state from chatMode and isLocalAllMute.
 * Those fields were not changed while the room was left, so the screen returns to the mode it had
 * before. The activity's mute setters also call the SDK, so each flag change below takes effect on
 * the audio at once.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lzy.okgo.utils.OkLogger
import com.evnorix.chatkit._RequestCallback
import com.evnorix.chatkit.joinRoom
import com.evnorix.model.CommonData
import com.evnorix.utils.BluetoothHelper
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Only a success handler is registered, so a failed login runs none of the leave, wait and rejoin
 * steps below.
 */
class LoginAgainRejoinRequestCallback(private val activity: NetworkChatActivity) : (_RequestCallback) -> Unit {
    /**
     * invoke only registers the handler. The login request that receives this callback decides
     * when it runs.
     */
    override fun invoke(callback: _RequestCallback) {
        callback.onSuccess {//登录成功
            OkLogger.e("登录成功")
            // Leaves the current room before rejoining the same roomName. The null callback means
            // the outcome of leaving is never checked.
            AVChatManager.getInstance().leaveRoom2(
                activity.roomName,
                null
            )
                // The rest runs 1000 ms after leaveRoom2 is issued. It is delivered on the main
                // thread because later steps change views.
                Completable.timer(
                    1000L,
                    TimeUnit.MILLISECONDS
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // This is the same audio-only setup, in the same order, that onCreate runs
                        // before its first join.
                        AVChatManager.getInstance().enableRtc()
                        AVChatManager.getInstance().disableVideo()
                        //判断是否连接蓝牙，连接蓝牙就关闭扬声器，否则走扬声器通道
                        val isConnected = BluetoothHelper.isBluetoothConnected()
                        // Audio goes to the loudspeaker only when no Bluetooth device is
                        // connected.
                        AVChatManager.getInstance().setSpeaker(!isConnected)

                        //注册监听
                        AVChatManager.getInstance().observeAVChatState(activity.mStateObserver, false)
                        // Unregistering first and then registering keeps one registration of the
                        // observer, even when this login path runs more than once.
                        AVChatManager.getInstance().observeAVChatState(activity.mStateObserver, true)
                        AVChatManager.getInstance().observeControlNotification(activity.mControlEventObserver, false)
                        AVChatManager.getInstance().observeControlNotification(activity.mControlEventObserver, true)
                        //说话者
                        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)
                        //显示说话者的信息
                        AVChatManager.getInstance()
                            .setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true)//显示说话者

                        // Only onSuccess is registered. A failed join, including a 404 for a
                        // missing room, leaves every field and view as it was, and nothing here
                        // tries again.
                        joinRoom(activity.roomName) {//房间加入公共入口
                            onSuccess {
                                // The match is case-sensitive and covers only "none", "group" and
                                // "Intercom". Any other value leaves talkMode, groupMode and the
                                // hint text as they were.
                                when(activity.chatMode){
                                    "none"->{
                                        // The setters update both the flags and the selected state
                                        // of the talk and group toggles. Text set here as a
                                        // literal does not follow the app's string resources.
                                        activity.setTalkMode(false)
                                        activity.setGroupMode(false)
                                        activity.findViewById<TextView>(R.id.chat_hint).text="管理员未开启对讲模式"
                                    }
                                    "group"->{
                                        activity.setTalkMode(false)
                                        activity.setGroupMode(true)
                                        activity.findViewById<TextView>(R.id.chat_hint).text=activity.getString(R.string.network_chat_hint2)
                                    }
                                    "Intercom"->{
                                        activity.setTalkMode(true)
                                        activity.setGroupMode(false)
                                        activity.findViewById<TextView>(R.id.chat_hint).text=activity.getString(R.string.network_chat_hint1)
                                    }
                                }
                                // Mute-all takes priority over chatMode: the PTT icon is hidden
                                // and local audio is muted in every mode.
                                if (activity.isLocalAllMute){//全员禁言
                                    // setLocalMicMute(true) and setLocalAudioMute(true) already
                                    // mute the own mic and all remote audio through the SDK. The
                                    // explicit muteLocalAudio(true) below repeats the first of
                                    // these.
                                    activity.setMuteAll(true)
                                    activity.setLocalMicMute(true)
                                    activity.setLocalAudioMute(true)
                                    // The voice curve is hidden in every mode while everyone is
                                    // muted, unlike the group branch below, which shows it.
                                    activity.setVoiceLine(false)
                                    activity.findViewById<ImageView>(R.id.chat_ptt)
                                        .setImageResource(R.mipmap.icon34)
                                    activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                                    AVChatManager.getInstance().muteLocalAudio(true)
                                }else{
                                    // With chatMode "none", nothing here runs, so the mute flags,
                                    // PTT icon and local audio keep their earlier state.
                                    when(activity.chatMode){
                                        "group"->{
                                            // Clearing mute-all and remote mute lets this device
                                            // hear the room again through setLocalAudioMute's SDK
                                            // call.
                                            activity.setMuteAll(false)
                                            // This sets isLocalMute to false, so the
                                            // muteLocalAudio(activity.isLocalMute) at the end of
                                            // this branch passes false and leaves the mic open.
                                            activity.setLocalMicMute(false)
                                            activity.setLocalAudioMute(false)
                                            activity.setVoiceLine(true)
                                            activity.findViewById<ImageView>(R.id.chat_ptt)
                                                .setImageResource(R.mipmap.icon35)
                                            // This copy of the online members is used only for
                                            // counting. Other paths take the same count with
                                            // filter.
                                            val list = ArrayList<CommonData>()
                                            activity.list.forEach {
                                                if (it.isOnline)
                                                    list.add(it)
                                            }
                                            // The PTT icon is shown only when at least two members
                                            // are online, for example 2 of 5. With 0 or 1 online,
                                            // the visibility is not changed, so an earlier
                                            // INVISIBLE stays.
                                            if (list.size > 1) {
                                                activity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                                                    View.VISIBLE
                                            }
                                            // This asks for the Bluetooth headset profile proxy
                                            // again after the rejoin. It does nothing when there
                                            // is no adapter.
                                            activity.checkFreedconn()
                                            // In group mode the earlier isLocalMute choice is
                                            // restored.
                                            AVChatManager.getInstance().muteLocalAudio(activity.isLocalMute)
                                        }
                                        "Intercom"->{
                                            // Remote audio is unmuted so others are heard. The mic
                                            // opened by setLocalMicMute(false) is closed again by
                                            // the muteLocalAudio(true) at the end of this branch,
                                            // and setPttVoice(true) opens it while the button is
                                            // held.
                                            activity.setMuteAll(false)
                                            activity.setLocalMicMute(false)
                                            activity.setLocalAudioMute(false)
                                            activity.findViewById<ImageView>(R.id.chat_ptt)
                                                .setImageResource(R.mipmap.icon35)
                                            val list = ArrayList<CommonData>()
                                            activity.list.forEach {
                                                if (it.isOnline)
                                                    list.add(it)
                                            }
                                            // This uses the same two-online threshold as the group
                                            // branch. With fewer, the button keeps its earlier
                                            // visibility.
                                            if (list.size > 1) {
                                                activity.findViewById<ImageView>(R.id.chat_ptt).visibility =
                                                    View.VISIBLE
                                            }
                                            // Unlike group mode, voiceLine is not set here.
                                            activity.checkFreedconn()
                                            // In Intercom mode local audio always starts muted,
                                            // whatever isLocalMute holds.
                                            AVChatManager.getInstance().muteLocalAudio(true)
                                        }
                                    }
                                }
                            }
                        }
                    }
        }
    }
}
