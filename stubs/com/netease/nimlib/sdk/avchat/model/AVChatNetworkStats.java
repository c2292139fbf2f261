// Stand-in for the NetEase audio-room SDK's AVChatNetworkStats: the figures behind a network quality report.
package com.netease.nimlib.sdk.avchat.model;

/**
 * Empty here, with no figures at all, whereas the SDK's class carries the network statistics.
 */
public class AVChatNetworkStats {
}
