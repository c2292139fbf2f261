/*
 * Runs a group voice-room screen. It loads the group's info and mode from the server, then creates
 * or joins an audio-only room named after the clusterId. One-byte control commands keep mode, mute
 * and push-to-talk state in step with other devices. Local actions change fields and views through
 * the set* methods, and mControlEventObserver repeats the same changes when another account sends
 * a command. Periodic tasks and timers live in mCompositeDisposable, except the network-loss exit
 * timer in mDisposableNet. Leaving goes through finish or finishWithoutCommand.
 */
package com.evnorix.freedconn

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.carlos.voiceline.mylibrary.VoiceLineView
import com.lqr.ninegridimageview.LQRNineGridImageView
import com.lzg.extend.StringDialogCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.TeamSoundPlayer
import com.evnorix.chatkit._AVChatStateObserver
import com.evnorix.chatkit._RequestCallback
import com.evnorix.chatkit.createRoom
import com.evnorix.chatkit.joinRoom
import com.evnorix.chatkit.sendControlCommand
import com.evnorix.model.CommonData
import com.evnorix.share.BaseHttp
import com.evnorix.utils.ActivityStack
import com.evnorix.utils.BluetoothHelper
import com.evnorix.utils.DialogHelper
import com.evnorix.utils.PreferencesUtils
import com.evnorix.utils.getProfileProxy
import com.evnorix.utils.setAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import net.idik.lib.slimadapter.SlimAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * 功能: 群聊对讲室。成员加入以 clusterId 命名的音频房间；管理员开启对讲模式（按住说话）或群组模式（自由通话），
 * 设备之间以一字节控制命令互通状态。
 */
class NetworkChatActivity : Activity() {

    /**
     * getInfoData fills this with the members first, then two control cells with imgFlag "0" and
     * "1". The title image takes only entries whose imgFlag is empty, which leaves the control
     * cells out.
     */
    val list = ArrayList<CommonData>() // 成员与 + − 两格
    var roomName = "" // clusterId
    var roomMaster = ""
    var clusterName = ""
    var chatMode = "none" // "none" / "Intercom" / "group"
    var modeMaster = "" // 开启当前模式的账号
    /**
     * finish treats 0 as "no room id yet" and then skips the leave command.
     */
    var chatId = 0L
    /**
     * Kept by the state observer's join and leave callbacks. The push-to-talk visibility checks
     * count online entries of list instead.
     */
    val accountsOnline = ArrayList<String>()
    /**
     * Set when another account sends 70 and cleared by 71. While it names another account, the
     * touch handler refuses to grab.
     */
    var isMicHolding = false
    var holdingMaster = ""
    var mMemberCount = 0L // 看门狗计数
    var mAdminCount = 0L // 收到的管理员心跳 72
    /**
     * The private setters force every change through setTalkMode, setGroupMode and the mute
     * setters. These also update the selected state of the matching button, and the two mute
     * setters also update the SDK.
     */
    var isTalkModeOn = false
        private set
    var isGroupModeOn = false
        private set
    var isLocalAllMute = true
        private set
    var isLocalMute = true // 自己的麦克风
        private set
    var isLocalAudioMute = true // 他人的声音
        private set

    /**
     * Created on first use. It holds the network-quality toast subscription, the periodic tasks
     * and the delayed rejoin, and finishWithoutCommand clears it.
     */
    val mCompositeDisposable by lazy(CompositeDisposableFactory)
    /**
     * The state observer pushes this device's own quality values above 2 here. onCreate turns each
     * one into a toast on the main thread.
     */
    val mPublishSubject by lazy(PublishSubjectFactory)
    /**
     * Holds only the network-loss exit timer, so a reconnect can clear it without cancelling the
     * other subscriptions.
     */
    val mDisposableNet by lazy(DisposableNetFactory)
    val mStateObserver: _AVChatStateObserver = StateObserver(this)
    private val mAdapter = SlimAdapter.create()

    /**
     * 其他账号发来的控制命令：本机对自己做过的事，在这里替对方做一遍。
     */
    val mControlEventObserver = Observer<AVChatControlEvent> { event ->
        if (event.account == accid()) return@Observer
        // Commands from this device's own account return before this point, because the sender
        // already applied the change locally. Example: another account sends 67. modeMaster
        // becomes that account, chatMode becomes "group", the group toggle is selected and talk is
        // deselected, the curve is shown and team AV is enabled.
        when (val command = event.controlCommand.toInt()) {
            66, 67 -> {
                // With the sender as modeMaster, this device's group toggle refuses later taps,
                // and sendAdminCommand stays silent because the owner no longer matches this
                // accid.
                modeMaster = event.account
                chatMode = if (command == 66) "Intercom" else "group"
                setTalkMode(command == 66)
                setGroupMode(command == 67)
                findViewById<TextView>(R.id.chat_hint).text =
                    getString(if (command == 66) R.string.network_chat_hint1 else R.string.network_chat_hint2)
                setMuteAll(false)
                // This leaves isLocalMute false, so the muteLocalAudio call below passes true for
                // 66 and false for 67.
                setLocalMicMute(false)
                setLocalAudioMute(false)
                setVoiceLine(command == 67)
                findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                // At least two online entries in list are needed. With fewer, the button keeps its
                // earlier visibility.
                if (list.filter { it.isOnline }.size > 1) {
                    findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                }
                checkFreedconn()
                TeamAVChatProfile.sharedInstance().setTeamAVEnable(true)
                // Intercom keeps the mic closed until PTT; group restores the own mute choice.
                AVChatManager.getInstance().muteLocalAudio(command == 66 || isLocalMute)
                // Hides the talk and group toggles on this device while another account holds the
                // mode.
                setAdminEnable(false)
            }
            65 -> {
                modeMaster = ""
                chatMode = "none"
                // The switch-off is not applied field by field here. After the owner and mode are
                // cleared, OnlineDataRefresh runs once with the same OnlineDataConsumer that the
                // five-second poll uses.
                OnlineDataRefresh(OnlineDataConsumer(this)).invoke()
            }
            70 -> {
                // Records the sender as holder. ACTION_DOWN on the button then does nothing until
                // 71 arrives.
                isMicHolding = true
                holdingMaster = event.account
            }
            71 -> {
                isMicHolding = false
                holdingMaster = ""
            }
            // Counts heartbeats from the mode owner. The one-second CheckAdminCommandConsumer task
            // reads this count.
            72 -> mAdminCount++
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_chat)
        ActivityStack.screenManager.pushActivity(this)
        // roomName must be set before getInfoData, whose request sends it as clusterId.
        roomName = intent.getStringExtra("clusterId") ?: ""
        findViewById<LQRNineGridImageView<String>>(R.id.chat_title_img).setAdapter(NetworkChatActivityInitTitle2)
        mAdapter.register(R.layout.item_chat, NetworkChatActivityInitTitleApplyLambda1<CommonData>(this))
            .attachTo(findViewById<GridView>(R.id.chat_grid))
        initListeners()
        // This registration pairs with the unregister call in finishWithoutCommand.
        EventBus.getDefault().register(this)
        // observeOn delivers each toast on the main thread, whichever thread calls onNext.
        mCompositeDisposable.add(mPublishSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
            Toast.makeText(this, getString(R.string.network_poor), Toast.LENGTH_SHORT).show()
        })
        // The audio setup waits for the group info, so chatMode, modeMaster and list are filled
        // before the join callback reads them. With true, the request shows its dialog.
        getInfoData(true) {
            AVChatManager.getInstance().enableRtc()
            AVChatManager.getInstance().disableVideo()
            AVChatManager.getInstance().setSpeaker(!BluetoothHelper.isBluetoothConnected())
            // The observers are registered once here. The rejoin paths remove them and add them
            // back.
            AVChatManager.getInstance().observeAVChatState(mStateObserver, true)
            AVChatManager.getInstance().observeControlNotification(mControlEventObserver, true)
            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)
            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true)
            // 房间不存在时先创建；已存在（创建失败）时直接加入
            createRoom(roomName, "") {
                onSuccess { joinRoom(roomName, StartRtcCallback(this@NetworkChatActivity)) }
                // createRoom has no onException handler, so an exception there ends setup without
                // a join.
                onFailed { joinRoom(roomName, StartRtcCallback(this@NetworkChatActivity)) }
            }
        }
    }

    private fun initListeners() {
        // Each click builds a new consumer and calls accept directly, so no consumer keeps state
        // between clicks.
        findViewById<View>(R.id.chat_single).setOnClickListener { TalkModeClickConsumer<Any>(it, this).accept(it) }
        findViewById<View>(R.id.chat_all).setOnClickListener { GroupModeClickConsumer<Any>(it, this).accept(it) }
        findViewById<View>(R.id.chat_mic).setOnClickListener { MicMuteClickConsumer<Any>(it, this).accept(it) }
        findViewById<View>(R.id.chat_audio).setOnClickListener { AudioMuteClickConsumer<Any>(it, this).accept(it) }
        findViewById<View>(R.id.chat_mute).setOnClickListener { NetworkChatActivityInitListenersOneClick5<View>(it, this).accept(it) }
        findViewById<View>(R.id.chat_more).setOnClickListener { NetworkChatActivityInitListenersOneClick6<View>(it, this).accept(it) }
        findViewById<View>(R.id.chat_share).setOnClickListener { NetworkChatActivityInitListenersOneClick7<View>(it, this).accept(it) }
        findViewById<View>(R.id.chat_name).setOnClickListener { NetworkChatActivityInitListenersOneClick8<View>(it, this).accept(it) }
        // Returning true consumes the down event, so the matching up or cancel event also reaches
        // this listener and releases the mic.
        findViewById<View>(R.id.chat_ptt).setOnTouchListener(TouchListenerWrapper { _, event ->
            when (event.action) {
                // Example: with no holder, this device grabs. If this accid already holds the mic,
                // it grabs again. If another account holds it, nothing happens, not even the
                // animation.
                MotionEvent.ACTION_DOWN -> if (!isMicHolding || holdingMaster == accid()) {
                    // 抢麦：命令 70；别人正持麦时不抢
                    setGrabAnimation(true)
                    sendControlCommand(chatId, 70.toByte(), SendSuccessCommandCallback(this))
                }
                // Cancel is handled like release, so a gesture taken over by a parent view still
                // ends the grab.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> PttUpReleaseAction(this).run()
            }
            true
        })
    }

    /**
     * The stored account is read again on every call, with an empty default.
     */
    private fun accid() = PreferencesUtils.getString(this, "accid", "")

    /**
     * 取群信息（名称、群主、模式、成员），刷新标题与成员格，然后执行 next
     */
    fun getInfoData(showDialog: Boolean, next: () -> Unit) {
        OkGo.post<String>(BaseHttp.cluster_info).tag(this)
            .headers("token", PreferencesUtils.getString(this, "token", ""))
            .params("clusterId", roomName)
            .execute(object : StringDialogCallback(this@NetworkChatActivity, showDialog) {
                override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {
                    // The body must contain "object", because getJSONObject throws when it is
                    // missing. The optString reads fall back to empty strings.
                    val info = JSONObject(response.body()).getJSONObject("object")
                    clusterName = info.optString("name")
                    roomMaster = info.optString("master")
                    modeMaster = info.optString("modeMaster")
                    // Example: server mode "2" gives "group". "1" gives "Intercom", and any other
                    // value, including a missing one, gives "none".
                    chatMode = when (info.optString("mode")) {
                        "1" -> "Intercom"
                        "2" -> "group"
                        else -> "none"
                    }
                    val members = info.getJSONArray("members")
                    // The same list instance is cleared and refilled, so a second call does not
                    // duplicate members.
                    list.clear()
                    for (i in 0 until members.length()) list.add(CommonData.fromJson(members.getJSONObject(i)))
                    list.add(CommonData().apply { imgFlag = "0"; userName = getString(R.string.network_handle_add) })
                    list.add(CommonData().apply { imgFlag = "1"; userName = getString(R.string.network_handle_remove) })
                    findViewById<TextView>(R.id.chat_name).text = clusterName
                    findViewById<LQRNineGridImageView<String>>(R.id.chat_title_img)
                        .setImagesData(list.filter { it.imgFlag.isEmpty() }.map { BaseHttp.baseImg + it.userHead })
                    // The grid adapter is handed the full list, control cells included.
                    mAdapter.updateData(list)
                    // next is called only from this success override, after the views are updated.
                    next()
                }
            })
    }

    /**
     * 设置群的模式：0 关闭，1 对讲，2 群组；成功后把 status 交给 event
     */
    fun getStatusData(status: Int, event: (Int) -> Unit) {
        // The status goes as a string along with this accid. GetStatusDataCallback also gets event
        // and status, so the caller receives the value it asked for.
        OkGo.post<String>(BaseHttp.update_mode).tag(this)
            .headers("token", PreferencesUtils.getString(this, "token", ""))
            .params("clusterId", roomName)
            .params("status", status.toString())
            .params("accid", accid())
            .execute(GetStatusDataCallback(this, event, status, this))
    }

    /**
     * 设置自己的对讲状态："0" 在讲，"1" 未讲
     */
    fun getAllStatusData(status: String, event: ((String) -> Unit)? = null) {
        // event defaults to null, so callers such as the group toggle can send the status without
        // handling the reply.
        OkGo.post<String>(BaseHttp.update_talkback_status).tag(this)
            .headers("token", PreferencesUtils.getString(this, "token", ""))
            .params("clusterId", roomName)
            .params("status", status)
            .execute(StatusDataCallback(this, event, status, this, false))
    }

    fun setTalkMode(on: Boolean) {
        isTalkModeOn = on
        // The flag and the button's selected state always change together here.
        findViewById<TextView>(R.id.chat_single).isSelected = on
    }

    fun setGroupMode(on: Boolean) {
        isGroupModeOn = on
        findViewById<TextView>(R.id.chat_all).isSelected = on
    }

    fun setVoiceLine(show: Boolean) {
        findViewById<VoiceLineView>(R.id.chat_curve).visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun setMuteAll(mute: Boolean) {
        // Unlike the two setters below, this changes only the flag and the button and makes no SDK
        // call.
        isLocalAllMute = mute
        findViewById<TextView>(R.id.chat_mute).isSelected = mute
    }

    fun setLocalMicMute(mute: Boolean) {
        isLocalMute = mute
        findViewById<TextView>(R.id.chat_mic).isSelected = mute
        // The mic mute takes effect in the SDK at once, not only in the flag.
        AVChatManager.getInstance().muteLocalAudio(mute)
    }

    fun setLocalAudioMute(mute: Boolean) {
        isLocalAudioMute = mute
        findViewById<TextView>(R.id.chat_audio).isSelected = mute
        // This mutes or unmutes every remote stream together.
        AVChatManager.getInstance().muteAllRemoteAudio(mute)
    }

    /**
     * 管理员按钮（对讲、群组）只对有权限且无他人占用模式的账号显示
     */
    fun setAdminEnable(enable: Boolean) {
        // INVISIBLE keeps both buttons' space, so hiding them does not move the layout.
        findViewById<TextView>(R.id.chat_single).visibility = if (enable) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.chat_all).visibility = if (enable) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 抢麦浮层：显示时提示正在抢麦
     */
    fun setGrabAnimation(show: Boolean) {
        // The hint and image are reset only when showing. Hiding uses GONE and leaves them as the
        // speaker reports last set them.
        if (show) {
            findViewById<TextView>(R.id.chat_dialog_hint).text = getString(R.string.network_chat_mic_grab)
            findViewById<ImageView>(R.id.chat_dialog_img).setImageResource(R.mipmap.icon36)
        }
        findViewById<FrameLayout>(R.id.chat_dialog).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 持麦讲话：开麦并换按钮图；松开后关麦
     */
    fun setPttVoice(talking: Boolean) {
        // icon36 while talking with the mic unmuted. Releasing restores icon35 and mutes the mic
        // again.
        findViewById<ImageView>(R.id.chat_ptt).setImageResource(if (talking) R.mipmap.icon36 else R.mipmap.icon35)
        AVChatManager.getInstance().muteLocalAudio(!talking)
    }

    fun setChatting(chatting: Boolean) {
        if (chatting) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * 通话中的常驻通知
     */
    fun activeCallingNotifier(active: Boolean) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is cancelled with the same id, the layout resource id, that notify
        // uses.
        if (!active) return manager.cancel(R.layout.activity_network_chat)
        // From API 26 a notification needs an existing channel. Creating the same channel again is
        // allowed by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager.createNotificationChannel(
            NotificationChannel("chat", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        @Suppress("DEPRECATION")
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, "chat") else Notification.Builder(this)
        manager.notify(R.layout.activity_network_chat, builder.setSmallIcon(R.mipmap.ic_logo)
            .setContentTitle(clusterName).setOngoing(true).build())
    }

    /**
     * The observers are removed before leaving, so no join, leave or command event reaches the
     * activity while it is torn down.
     */
    fun hangUp() {
        AVChatManager.getInstance().observeAVChatState(mStateObserver, false)
        AVChatManager.getInstance().observeControlNotification(mControlEventObserver, false)
        AVChatManager.getInstance().leaveRoom2(roomName, null)
    }

    /**
     * 离开：已进房间时先发 65，成功后挂断并关闭；未进房间直接关闭
     */
    override fun finish() {
        // A chatId of 0 means no room id yet, so the activity closes without a command. Otherwise
        // FinishCommandAction is invoked with 0.
        if (chatId == 0L) finishWithoutCommand() else FinishCommandAction(this).invoke(0)
    }

    /**
     * Back runs the same leave path as finish, including the leave command.
     */
    @Deprecated("Back leaves the room, also where the system would only move a task root back")
    override fun onBackPressed() = finish()

    /**
     * Calls Activity.finish directly, skipping the override, so the leave paths can close the
     * screen without starting the command path again.
     */
    fun superFinish() = super.finish()

    /**
     * 不发命令直接挂断并关闭
     */
    fun finishWithoutCommand() {
        // The room is left before the screen flag, notification, team flag, subscriptions, beep
        // and EventBus are released, and the real finish comes last.
        hangUp()
        setChatting(false)
        activeCallingNotifier(false)
        TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
        // clear disposes every current subscription, and the container can still take new ones.
        mCompositeDisposable.clear()
        TeamSoundPlayer.instance().stop()
        EventBus.getDefault().unregister(this)
        superFinish()
    }

    /**
     * Receives any String posted on EventBus, on the main thread, as the new group name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNameChanged(name: String) {
        clusterName = name
        findViewById<TextView>(R.id.chat_name).text = name
    }

    fun checkFreedconn() {
        // Does nothing when BluetoothHelper.adapter is null.
        BluetoothHelper.adapter?.getProfileProxy(this, BluetoothProfile.HEADSET, FreedconnServiceListener(this))
    }

    fun forceVoiceToBluetooth() {
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Observable.timer emits once after one second. BluetoothConnectedMapper turns that tick
        // into a boolean, and the filter drops false, so the headset proxy is requested only when
        // the mapper reports a connection.
        mCompositeDisposable.add(Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .map(BluetoothConnectedMapper).filter { it }
            .subscribe { BluetoothHelper.adapter?.getProfileProxy(this, BluetoothProfile.HEADSET, ForceVoiceToBluetooth2(am)) })
    }

    /**
     * Observable.interval waits a full period before its first tick. Example: with 5 the task
     * first runs after 5 seconds and then every 5 seconds, receiving tick counts 0, 1, 2 and so
     * on.
     */
    private fun every(seconds: Long, task: (Long) -> Unit) {
        mCompositeDisposable.add(Observable.interval(seconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(task))
    }

    fun updateTiming() = every(TIMING_SECONDS, TimingConsumer(this)::accept)

    fun updateOnlineData() = every(ONLINE_SECONDS, OnlineDataConsumer(this)::accept)

    /**
     * 模式主人的心跳：每拍发 72
     */
    fun sendAdminCommand() = every(ADMIN_SECONDS) {
        // The ownership check runs on every tick, so gaining the mode starts the heartbeat and
        // losing it stops it, without restarting the task.
        if (modeMaster == accid()) sendControlCommand(chatId, 72.toByte(), SendAdminCommandCallback)
    }

    fun checkAdminCommand() = every(ADMIN_SECONDS, CheckAdminCommandConsumer(this)::accept)

    /**
     * Sends 71, which other devices use to clear isMicHolding and holdingMaster. event is passed
     * on to SendCancelCommandCallback.
     */
    fun sendCancelCommand(event: () -> Unit) = sendControlCommand(chatId, 71.toByte(), SendCancelCommandCallback(this, event))

    /**
     * 抢麦失败：收起浮层，按模式恢复界面
     */
    fun failedToGrab() {
        // Hides the overlay first, then restores the button and voice state by mode.
        setGrabAnimation(false)
        PTTUpInvoke(this).invoke()
    }

    fun loginAgain() {
        // Logs in again with the stored accid and token. LoginAgainRequest registers what runs on
        // the result.
        NIMClient.getService(AuthService::class.java)
            .login(LoginInfo(accid(), PreferencesUtils.getString(this, "token", "")))
            .setCallback(_RequestCallback().apply(LoginAgainRequest(this)))
    }

    companion object {
        /**
         * The periods in seconds used with every(): timing, online poll, and the heartbeat send
         * and check.
         */
        const val TIMING_SECONDS = 60L
        const val ONLINE_SECONDS = 5L
        const val ADMIN_SECONDS = 1L
    }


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

    /**
     * Turns SDK room events into changes to the activity's fields and views. It reads this
     * device's accid from preferences on each event.
     */
    private class StateObserver(private val activity: NetworkChatActivity) : _AVChatStateObserver() {

        @SuppressLint("SetTextI18n")
        override fun onUserJoined(account: String) {
            OkLogger.i("用户：${account}加入房间")
            // 有人进来进行判定 是否显示 push to talk
            if (!activity.accountsOnline.contains(account)) {
                activity.accountsOnline.add(account)
            }
            // In "none" the button's visibility is left as it was.
            if (activity.chatMode != "none") {
                if (activity.chatMode == "group") {
                    // 如果你是管理员 显示push to talk 按钮
                    // 如果你不是管理员 并且你是有优先级的 显示push to talk 按钮
                    val userId = PreferencesUtils.getString(activity, "accid", "")
                    // A user missing from list gets an empty priority. In group mode, that leaves
                    // only the room master with the button.
                    val priority = activity.list.firstOrNull { it.getMobile() == userId }?.getPriority() ?: ""
                    // Example: with roomMaster "a" and this accid "b" at priority "0", the button
                    // can show. At priority "1" it is hidden.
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
                    // In any mode other than group, every member may see the button. Only mute-all
                    // or fewer than two online entries hide it.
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
                    // The null callback means the send result is not observed.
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
            // The same visibility rules as onUserJoined apply, but a leave sends no 70 or 72 and
            // does not reapply the remote mute.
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
                // This dialog stays until a later connection type dismisses it.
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
                                // leads to finishWithoutCommand(); two or more ends the activity.
                                if (onlineCount < 2) {
                                    // The leave command is skipped here. The other branch goes
                                    // through finish, which sends it when chatId is nonzero.
                                    activity.finishWithoutCommand()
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
                    // The curve follows every level, but the dialog image changes only while
                    // isMicHolding is true.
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
            // A disconnect from the server is only logged. No state or view changes here.
            OkLogger.e(code.toString())
        }
    }

    // 松开 push to talk 后恢复界面
    private class PTTUpInvoke(private val activity: NetworkChatActivity) : Function0<Unit> {
        /**
         * setPttVoice(false) also mutes the own mic, so in Intercom a release closes the mic. The
         * other branch changes only the image and the curve and leaves the mic as it was.
         */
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
    private class LoginAgain2Lambda(private val activity: NetworkChatActivity) : Function1<_RequestCallback, Unit> {
        /**
         * This runs the same rejoin sequence as LoginAgainRejoinRequestCallback. This one is
         * tracked in mCompositeDisposable and joins without handlers.
         */
        override fun invoke(callback: _RequestCallback) {
            // Nothing is done here if the login fails. On success, the room is left first and then
            // rejoined after the delay.
            callback.onSuccess { param ->
                OkLogger.e("登录成功")
                AVChatManager.getInstance().leaveRoom2(activity.roomName, null)
                // The rejoin waits one second after leaveRoom2 and runs on the main thread. Closing
                // the screen clears mCompositeDisposable and so cancels it.
                activity.mCompositeDisposable.add(Completable.timer(1000, TimeUnit.MILLISECONDS)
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
                            AVChatManager.getInstance().observeAVChatState(activity.mStateObserver, false)
                            AVChatManager.getInstance().observeAVChatState(activity.mStateObserver, true)
                            AVChatManager.getInstance().observeControlNotification(activity.mControlEventObserver, false)
                            AVChatManager.getInstance().observeControlNotification(activity.mControlEventObserver, true)
                            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)
                            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true)
                            // The empty block registers no handler, so the join result is ignored,
                            // and mode, mute and button state stay as they were before the
                            // re-login.
                            activity.roomName.joinRoom { }
                        }
                    }))
            }
        }
    }
}
