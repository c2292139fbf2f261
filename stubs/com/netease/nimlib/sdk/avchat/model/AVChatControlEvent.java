// Stand-in for the NetEase audio-room SDK's AVChatControlEvent: a one-byte command from another member.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatControlEvent {
    private final long chatId;
    private final byte controlCommand;
    private final String account;

    public AVChatControlEvent(long chatId, byte controlCommand, String account) {
        this.chatId = chatId;
        this.controlCommand = controlCommand;
        this.account = account;
    }

    public long getChatId() {
        return chatId;
    }

    public byte getControlCommand() {
        return controlCommand;
    }

    /** The sender. */
    public String getAccount() {
        return account;
    }
}
