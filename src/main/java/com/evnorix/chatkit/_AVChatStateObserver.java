/*
 * Supplies empty bodies for every room-state callback of the SDK's lite observer. A subclass, such
 * as the activity's state observer, overrides only the events it handles, and every other event is
 * received and dropped.
 */
package com.evnorix.chatkit;

import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;

import java.util.Map;

/**
 * 功能: 房间状态观察者的空实现，子类只覆写关心的事件。
 * Java, so that Kotlin subclasses may take speakers as Map or MutableMap.
 */
public class _AVChatStateObserver implements AVChatStateObserverLite {
    @Override
    public void onUserJoined(String account) {
    }

    @Override
    public void onUserLeave(String account, int event) {
    }

    @Override
    public void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {
    }

    @Override
    public void onConnectionTypeChanged(int netType) {
    }

    @Override
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
    }

    @Override
    public void onDisconnectServer(int code) {
    }
}
