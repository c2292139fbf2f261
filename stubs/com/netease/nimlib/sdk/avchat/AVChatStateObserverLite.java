// Stand-in for the NetEase audio-room SDK's AVChatStateObserverLite: what happens in the joined room.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;

import java.util.Map;

public interface AVChatStateObserverLite {
    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onNetworkQuality(String account, int quality, AVChatNetworkStats stats);

    void onConnectionTypeChanged(int netType);

    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);

    void onDisconnectServer(int code);
}
