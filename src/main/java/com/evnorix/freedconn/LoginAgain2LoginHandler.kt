/*
 * Runs after a repeat login succeeds: logs success, leaves the previous room, then after one
 * second runs LoginAgain2RoomAction on the main thread to rejoin.
 */
package com.evnorix.freedconn

import com.lzy.okgo.utils.OkLogger
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class LoginAgain2LoginHandler(val outer: LoginAgain2Callback) : (LoginInfo) -> Unit {
    override fun invoke(info: LoginInfo) {
        OkLogger.e("登录成功")
        //离开上次的房间，回收资源.
        AVChatManager.getInstance().leaveRoom2(outer.activity.roomName, null)
        // Keeping the timer in the activity's mCompositeDisposable lets the activity cancel the
        // pending rejoin by disposing it.
        outer.activity.mCompositeDisposable.add(Completable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoginAgain2RoomAction(this)))
    }
}
