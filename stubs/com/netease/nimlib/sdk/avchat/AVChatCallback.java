// Stand-in for the NetEase audio-room SDK's AVChatCallback: the outcome of one room call.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
