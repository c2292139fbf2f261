/*
 * Success handler for a re-login, built on a LoginAgainCallbackHandler whose activity supplies the
 * room name and the disposable container. The delayed rejoin is handed to LoginAgainJoinRoomAction
 * with this handler. Because the timer sits in mCompositeDisposable, clearing that container, as
 * finishWithoutCommand does, cancels a rejoin still waiting.
 */
package com.evnorix.freedconn

import com.lzy.okgo.utils.OkLogger
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoginAgainCallbackSuccessHandler(
    val callback: LoginAgainCallbackHandler
) : Function1<LoginInfo, Unit> {
    /**
     * On login success, this leaves the current room, then rejoins it one second later.
     */
    override fun invoke(loginInfo: LoginInfo) {
        OkLogger.e("登录成功")
        // The null callback means the result of leaving is not observed before the timer starts.
        AVChatManager.getInstance().leaveRoom2(callback.activity.roomName, null)
        // The rejoin waits 1000 ms after leaving and runs on the main thread, where the action
        // reads activity fields.
        callback.activity.mCompositeDisposable.add(Completable.timer(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(LoginAgainJoinRoomAction(this)))
    }
}
