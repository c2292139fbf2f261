/*
 * On a successful login, leaves the activity's current room and schedules RejoinAction to run one
 * second later on the main thread.
 */
package com.evnorix.freedconn

import com.lzy.okgo.utils.OkLogger
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoginSuccessHandler(val request: LoginAgainRequest) : (LoginInfo) -> Unit {
    override fun invoke(loginInfo: LoginInfo) {
        OkLogger.e("登录成功")
        // The room is left by the activity's roomName with a null callback. Adding the timer's
        // subscription to mCompositeDisposable means that disposing that container cancels a
        // rejoin that is still pending.
        AVChatManager.getInstance().leaveRoom2(request.activity.roomName, null)
        // Rejoin the room on the main thread after a short delay
        request.activity.mCompositeDisposable.add(Completable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RejoinAction(this)))
    }
}
