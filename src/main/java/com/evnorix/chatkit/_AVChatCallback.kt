/*
 * Adapts the SDK's three-method callback into lambdas registered by name. Each override forwards
 * to the stored handler, which is a no-op by default. Registering twice replaces the earlier
 * handler instead of adding another.
 */
package com.evnorix.chatkit

import com.netease.nimlib.sdk.avchat.AVChatCallback

/**
 * 功能: AVChatCallback 的 DSL 写法，onSuccess { } / onFailed { code -> } / onException { t -> } 登记处理，
 * SDK 回调时执行；未登记的结果被忽略
 */
open class _AVChatCallback<T> : AVChatCallback<T> {
    private var success: (T) -> Unit = {}
    private var failed: (Int) -> Unit = {}
    private var exception: (Throwable) -> Unit = {}

    fun onSuccess(handler: (T) -> Unit) {
        success = handler
    }

    fun onFailed(handler: (Int) -> Unit) {
        failed = handler
    }

    fun onException(handler: (Throwable) -> Unit) {
        exception = handler
    }

    override fun onSuccess(result: T) = success(result)

    override fun onFailed(code: Int) = failed(code)

    /**
     * The this qualifier is needed because the parameter named exception shadows the field.
     */
    override fun onException(exception: Throwable) = this.exception(exception)
}
