package com.evnorix.freedconn

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.carlos.voiceline.mylibrary.VoiceLineView
import com.lzy.okgo.utils.OkLogger
import com.evnorix.chatkit._AVChatStateObserver
import com.evnorix.chatkit._RequestCallback
import com.evnorix.chatkit.joinRoom
import com.evnorix.utils.BluetoothHelper
import com.evnorix.utils.DialogHelper
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class NetworkChatActivity3 {

    private object CompositeDisposableFactory : Function0<CompositeDisposable> {
        override fun invoke(): CompositeDisposable = CompositeDisposable()
    }

    private object PublishSubjectFactory : Function0<PublishSubject<Int>> {
        override fun invoke(): PublishSubject<Int> = PublishSubject.create<Int>()
    }

    private object DisposablesFactory : Function0<CompositeDisposable> {
        override fun invoke(): CompositeDisposable = CompositeDisposable()
    }

    private object DisposableNetFactory : Function0<CompositeDisposable> {
        override fun invoke(): CompositeDisposable = CompositeDisposable()
    }

    private class StateObserver(private val activity: NetworkChatActivity3) : _AVChatStateObserver() {

        @SuppressLint("SetTextI18n")
        override fun onUserJoined(account: String) {
            OkLogger.i("用户：${account}加入房间")
            // 有人进来进行判定 是否显示 push to talk
            if (!activity.accountsOnline.contains(account)) {
                activity.accountsOnline.add(account)
            }
            if (activity.chatMode != "none") {
                if (activity.chatMode == "group") {
                    // 如果你是管理员 显示push to talk 按钮
                    // 如果你不是管理员 并且你是有优先级的 显示push to talk 按钮
                    val userId = PreferencesUtils.getString(activity, "accid", "")
                    // A user missing from list gets an empty priority. In group mode, that leaves
                    // only the room master with the button.
                    val priority = activity.list.firstOrNull { it.getMobile() == userId }?.getPriority() ?: ""
                    val showBtn = (userId == activity.roomMaster) || (priority == "0")
                    val chatPtt = activity.findViewById<ImageView>(R.id.chat_ptt)
                    if (showBtn && !activity.isLocalAllMute) {
                        val onlineCount = activity.list.filter { it.isOnline }.size
                        // The button needs at least two online members in list, meaning this user
                        // and someone else. The count comes from list, not from accountsOnline.
                        chatPtt.visibility = if (onlineCount > 1) View.VISIBLE else View.INVISIBLE
                    } else {
                        chatPtt.visibility = View.INVISIBLE
                    }
                } else {
                    // 判断音频麦克风是否静音
                    val chatPtt = activity.findViewById<ImageView>(R.id.chat_ptt)
                    if (!activity.isLocalAllMute) {
                        val onlineCount = activity.list.filter { it.isOnline }.size
                        chatPtt.visibility = if (onlineCount > 1) View.VISIBLE else View.INVISIBLE
                    } else {
                        chatPtt.visibility = View.INVISIBLE
                    }
                }
            }
            // 正在讲话且讲话者是自己时 发送控制命令 70
            if (activity.isMicHolding) {
                val userId = PreferencesUtils.getString(activity, "accid", "")
                // Only the user currently holding the mic sends command 70 when someone joins.
                if (activity.holdingMaster == userId) {
                    AVChatManager.getInstance().sendControlCommand(
                        activity.chatId,
                        70.toByte(),
                        null
                    )
                }
            }
            // 判断当前是否由模式权限 id 72
            val userId = PreferencesUtils.getString(activity, "accid", "")
            // Only the mode owner sends command 72. This happens on every join, whether or not the
            // mic is held.
            if (activity.modeMaster == userId) {
                AVChatManager.getInstance().sendControlCommand(
                    activity.chatId,
                    72.toByte(),
                    null
                )
            }
            // The current local mute choice is applied again on every join, so audio from the
            // member who just arrived follows the same setting.
            AVChatManager.getInstance().muteAllRemoteAudio(activity.isLocalAudioMute)
        }

        @SuppressLint("SetTextI18n")
        override fun onUserLeave(account: String, event: Int) {
            OkLogger.i("用户：${account}离开房间")
            // 有人离开按钮进行判定 是否显示 push to talk
            if (activity.accountsOnline.contains(account)) {
                activity.accountsOnline.remove(account)
            }
            if (activity.chatMode != "none") {
                if (activity.chatMode == "group") {
                    // 如果你是管理员 显示push to talk 按钮
                    // 如果你不是管理员 并且你是有优先级的 显示push to talk 按钮
                    val userId = PreferencesUtils.getString(activity, "accid", "")
                    val priority = activity.list.firstOrNull { it.getMobile() == userId }?.getPriority() ?: ""
                    val showBtn = (userId == activity.roomMaster) || (priority == "0")
                    val chatPtt = activity.findViewById<ImageView>(R.id.chat_ptt)
                    if (showBtn && !activity.isLocalAllMute) {
                        val onlineCount = activity.list.filter { it.isOnline }.size
                        chatPtt.visibility = if (onlineCount > 1) View.VISIBLE else View.INVISIBLE
                    } else {
                        chatPtt.visibility = View.INVISIBLE
                    }
                } else {
                    // 判断音频麦克风是否静音
                    val chatPtt = activity.findViewById<ImageView>(R.id.chat_ptt)
                    if (!activity.isLocalAllMute) {
                        val onlineCount = activity.list.filter { it.isOnline }.size
                        chatPtt.visibility = if (onlineCount > 1) View.VISIBLE else View.INVISIBLE
                    } else {
                        chatPtt.visibility = View.INVISIBLE
                    }
                }
            }
        }

        @SuppressLint("CheckResult")
        override fun onNetworkQuality(account: String, quality: Int, stats: AVChatNetworkStats) {
            OkLogger.i("用户：${account}， 网络质量：$quality")
            val userId = PreferencesUtils.getString(activity, "accid", "")
            if (account == userId) {
                // Only this user's own quality reports above 2 are passed to mPublishSubject.
                // Other accounts are logged and ignored.
                if (quality > 2) {
                    activity.mPublishSubject.onNext(quality)
                }
            }
        }

        override fun onConnectionTypeChanged(netType: Int) {
            // Every connection type except 70 and unlisted values dismisses the connecting dialog,
            // cancels the pending timer and logs in again.
            if (netType == 20) {
                val string = activity.getString(R.string.network_wifi)
                val toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                DialogHelper.dismissDialog()
                activity.mDisposableNet.clear()
                activity.loginAgain()
            } else if (netType == 30 || netType == 40 || netType == 50) {
                val string = activity.getString(R.string.network_wap)
                val toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                DialogHelper.dismissDialog()
                activity.mDisposableNet.clear()
                activity.loginAgain()
            } else if (netType == 70) {
                val string = activity.getString(R.string.network_none)
                val toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                DialogHelper.showDialog(activity, activity.getString(R.string.connecting))
                // Dropping the network leaves a 180 second timer running. Any later connection
                // type clears mDisposableNet and cancels it, so reconnecting within that window
                // stops this exit path.
                activity.mDisposableNet.add(
                    Completable.timer(180, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Action {
                            override fun run() {
                                val onlineCount = activity.list.filter { it.isOnline }.size
                                // When the timer fires, fewer than two online members in list
                                // leads to ss(); two or more ends the activity.
                                if (onlineCount < 2) {
                                    activity.ss()
                                } else {
                                    activity.finish()
                                }
                            }
                        })
                )
            } else if (netType == 90) {
                val string = activity.getString(R.string.network_vpn)
                val toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                DialogHelper.dismissDialog()
                activity.mDisposableNet.clear()
                activity.loginAgain()
            }
        }

        override fun onReportSpeaker(speakers: Map<String, Int>, mixedEnergy: Int) {
            // Only the entry for this user's own account updates the curve and the dialog image.
            for ((key, value) in speakers) {
                OkLogger.i("onReportSpeaker：用户：" + key + "， " + "声音强度：" + value)
                val userId = PreferencesUtils.getString(activity, "accid", "")
                if (key == userId) {
                    val curve = activity.findViewById<VoiceLineView>(R.id.chat_curve)
                    // Speaker energy is scaled by 150 and rounded to the nearest whole step. For
                    // example, 1500 gives 10.5, which becomes level 10, and 1575 gives 11.0, which
                    // becomes level 11. Levels above 20 set no image, so the last image stays.
                    val level = (value.toFloat() / 150f + 0.5).toInt()
                    curve.setVolume(level)
                    if (activity.isMicHolding) {
                        when (level) {
                            in 0..5 -> activity.findViewById<ImageView>(R.id.chat_dialog_img).setImageResource(R.mipmap.icon36)
                            in 6..10 -> activity.findViewById<ImageView>(R.id.chat_dialog_img).setImageResource(R.mipmap.icon37)
                            in 11..15 -> activity.findViewById<ImageView>(R.id.chat_dialog_img).setImageResource(R.mipmap.icon38)
                            in 16..20 -> activity.findViewById<ImageView>(R.id.chat_dialog_img).setImageResource(R.mipmap.icon42)
                        }
                    }
                }
            }
        }

        override fun onDisconnectServer(code: Int) {
            OkLogger.e(code.toString())
        }
    }

    // 松开 push to talk 后恢复界面
    private class PTTUpInvoke(private val activity: NetworkChatActivity3) : Function0<Unit> {
        override fun invoke() {
            // In Intercom mode the voice state is reset. In every other mode the button image and
            // the voice line are restored.
            if (activity.chatMode == "Intercom") {
                activity.setPttVoice(false)
            } else {
                activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                activity.setVoiceLine(true)
            }
        }
    }

    // 重新登录成功后离开房间 延时一秒再重新加入
    private class LoginAgain2Lambda(private val activity: NetworkChatActivity3) : Function1<_RequestCallback, Unit> {
        override fun invoke(ss: _RequestCallback) {
            // Nothing is done here if the login fails. On success, the room is left first and then
            // rejoined after the delay.
            ss.onSuccess { param ->
                OkLogger.e("登录成功")
                AVChatManager.getInstance().leaveRoom2(activity.roomName, null)
                // The rejoin waits one second after leaveRoom2 and runs on the main thread. This
                // disposable is not added to any container, so closing the screen does not cancel
                // it.
                Completable.timer(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action {
                        override fun run() {
                            AVChatManager.getInstance().enableRtc()
                            AVChatManager.getInstance().disableVideo()
                            // The speakerphone is kept off while a Bluetooth device is connected,
                            // and turned on otherwise.
                            val bluetoothConnected = BluetoothHelper.isBluetoothConnected()
                            AVChatManager.getInstance().setSpeaker(!bluetoothConnected)
                            // Each observer is removed before it is added back. This way the step
                            // does not depend on whether the observer survived the re-login.
                            AVChatManager.getInstance().observeAVChatState(activity.mStateObserver as AVChatStateObserverLite, false)
                            AVChatManager.getInstance().observeAVChatState(activity.mStateObserver as AVChatStateObserverLite, true)
                            AVChatManager.getInstance().observeControlNotification(activity.mControlEventObserver, false)
                            AVChatManager.getInstance().observeControlNotification(activity.mControlEventObserver, true)
                            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)
                            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true)
                            activity.roomName.joinRoom { }
                        }
                    })
            }
        }
    }
}
