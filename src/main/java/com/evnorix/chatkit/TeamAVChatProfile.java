/*
 * Holds one process-wide flag for whether team audio chat is active. setTeamAVEnable writes it,
 * and both getters read the same volatile field, so a write on one thread is seen by reads on
 * others.
 */
package com.evnorix.chatkit;

/**
 * 功能: 是否正在进行 Team AVChat（开启 Team AV 即为正在进行）。
 * Java, so that Kotlin has both teamAVEnable / isTeamAVChatting and the call forms.
 */
public class TeamAVChatProfile {
    private static final TeamAVChatProfile INSTANCE = new TeamAVChatProfile();

    private volatile boolean teamAVEnable;

    public static TeamAVChatProfile sharedInstance() {
        return INSTANCE;
    }

    public boolean isTeamAVChatting() {
        return teamAVEnable;
    }

    public boolean getTeamAVEnable() {
        return teamAVEnable;
    }

    public void setTeamAVEnable(boolean enable) {
        teamAVEnable = enable;
    }
}
