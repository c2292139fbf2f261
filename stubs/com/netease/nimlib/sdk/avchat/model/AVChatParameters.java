// Stand-in for the NetEase audio-room SDK's AVChatParameters: the keys given to AVChatManager.setParameter.
package com.netease.nimlib.sdk.avchat.model;

public final class AVChatParameters {
    /** Int: the user's role in a multi-member room (0 speaker). */
    public static final String KEY_SESSION_MULTI_MODE_USER_ROLE = "session_multi_mode_user_role";
    /** Boolean: report who is speaking through onReportSpeaker. */
    public static final String KEY_AUDIO_REPORT_SPEAKER = "audio_report_speaker";

    private AVChatParameters() {
    }
}
