/*
 * On a successful login, logs the event, leaves the current room, then schedules `LoginAgainDelay`
 * to rejoin after one second. The timer's subscription is added to the activity's composite
 * disposable, so clearing that container cancels a pending rejoin.
 */
package com.evnorix.freedconn

import com.lzy.okgo.utils.OkLogger
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoginAgainSuccess(val request: LoginAgainRequest) : (LoginInfo) -> Unit {
    override fun invoke(loginInfo: LoginInfo) {
        OkLogger.e("登录成功")
        // A null callback means the result of leaving the room is not observed before the timer
        // starts.
        AVChatManager.getInstance().leaveRoom2(request.activity.roomName, null)
       // The timer runs on the IO scheduler but is observed on the main thread, so
       // `LoginAgainDelay` can safely update views.
       request.activity.mCompositeDisposable.add(Completable.timer(1000, TimeUnit.MILLISECONDS)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread()).subscribe(LoginAgainDelay(this)))

    }
}
