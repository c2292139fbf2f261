/*
 * On a successful re-login, this leaves the old room and schedules a rejoin one second later on
 * the main thread.
 */
package com.evnorix.freedconn

import com.lzy.okgo.utils.OkLogger
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoginAgainLoginCallback(val outer: LoginAgainRequestCallback) : (LoginInfo) -> Unit {
    override fun invoke(info: LoginInfo) {
        OkLogger.e("登录成功")
        // A null callback is passed, so the result of leaving is not observed.
        AVChatManager.getInstance().leaveRoom2(outer.outer.roomName, null)
        // The timer is added to the activity's composite, so disposing that composite cancels a
        // pending rejoin.
        outer.outer.mCompositeDisposable.add(Completable.timer(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LoginAgainTimerAction(this)))
    }
}
