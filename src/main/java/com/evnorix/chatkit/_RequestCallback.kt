package com.evnorix.chatkit

import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo

/**
 * 功能: 登录 RequestCallback 的 DSL 写法，用法同 [_AVChatCallback]
 */
open class _RequestCallback : RequestCallback<LoginInfo> {
    private var success: (LoginInfo) -> Unit = {}
    private var failed: (Int) -> Unit = {}
    private var exception: (Throwable) -> Unit = {}

    fun onSuccess(handler: (LoginInfo) -> Unit) {
        success = handler
    }

    fun onFailed(handler: (Int) -> Unit) {
        failed = handler
    }

    fun onException(handler: (Throwable) -> Unit) {
        exception = handler
    }

    override fun onSuccess(result: LoginInfo) = success(result)

    override fun onFailed(code: Int) = failed(code)

    override fun onException(exception: Throwable) = this.exception(exception)
}
