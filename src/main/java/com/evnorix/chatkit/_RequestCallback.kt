package com.evnorix.chatkit

import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo

/**
 * 功能: 登录 RequestCallback 的 DSL 写法，用法同 [_AVChatCallback]（两个接口的方法相同）
 */
open class _RequestCallback : _AVChatCallback<LoginInfo>(), RequestCallback<LoginInfo>
