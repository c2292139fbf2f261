// Stand-in for the NetEase audio-room SDK's AVChatManager: the audio rooms live in this process.
// Who "I" am is NIMClient's current account (the last successful login); observers and room
// membership are recorded under the account logged in when they were registered or joined, so one
// process can act as several members. Callbacks are delivered at once, on the calling thread; what
// the other members hear (joins, leaves, commands) arrives later on the main thread, as on a device.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();

    /** A room: its chat id and its members, in the order they joined. */
    private static final class Room {
        final long chatId;
        final Set<String> members = new LinkedHashSet<>();

        Room(long chatId) {
            this.chatId = chatId;
        }
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, List<AVChatStateObserverLite>> stateObservers = new HashMap<>();
    private final Map<String, List<Observer<AVChatControlEvent>>> controlObservers = new HashMap<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private long lastChatId = 1000;
    private boolean localAudioMuted;
    private boolean allRemoteAudioMuted;
    private boolean speakerOn;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    /** Forgets every room, observer and setting. */
    public synchronized void reset() {
        rooms.clear();
        stateObservers.clear();
        controlObservers.clear();
        parameters.clear();
        localAudioMuted = allRemoteAudioMuted = speakerOn = false;
    }

    /** Nothing to start or stop in process. */
    public void enableRtc() {
    }

    public void disableVideo() {
    }

    /** Makes a room; fails with 417 when it exists already. */
    public void createRoom(String roomName, String extraMessage, AVChatCallback<AVChatChannelInfo> callback) {
        boolean made;
        synchronized (this) {
            made = !rooms.containsKey(roomName);
            if (made) rooms.put(roomName, new Room(++lastChatId));
        }
        if (callback == null) return;
        if (made) callback.onSuccess(new AVChatChannelInfo(roomName, extraMessage));
        else callback.onFailed(417);
    }

    /** Joins a created room (404 if none, 401 if not logged in); the other members hear onUserJoined. */
    public void joinRoom2(String roomName, AVChatCallback<AVChatData> callback) {
        String me = me();
        Room room;
        List<AVChatStateObserverLite> others = new ArrayList<>();
        synchronized (this) {
            room = rooms.get(roomName);
            if (room != null && !me.isEmpty() && room.members.add(me)) others = stateObserversOfOthers(room, me);
        }
        if (room == null || me.isEmpty()) {
            if (callback != null) callback.onFailed(room == null ? 404 : 401);
            return;
        }
        for (AVChatStateObserverLite o : others) toOthers(() -> o.onUserJoined(me));
        if (callback != null) callback.onSuccess(new AVChatData(room.chatId, me));
    }

    /** Leaves a room (404 if not in it); the other members hear onUserLeave. */
    public void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        String me = me();
        boolean left;
        List<AVChatStateObserverLite> others = new ArrayList<>();
        synchronized (this) {
            Room room = rooms.get(roomName);
            left = room != null && room.members.remove(me);
            if (left) others = stateObserversOfOthers(room, me);
        }
        for (AVChatStateObserverLite o : others) toOthers(() -> o.onUserLeave(me, 0));
        if (callback == null) return;
        if (left) callback.onSuccess(null);
        else callback.onFailed(404);
    }

    /** Hands the command to the control observers of the room's other members (404 if not in it). */
    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        String me = me();
        boolean inRoom = false;
        List<Observer<AVChatControlEvent>> others = new ArrayList<>();
        synchronized (this) {
            for (Room room : rooms.values()) {
                if (room.chatId != chatId || !room.members.contains(me)) continue;
                inRoom = true;
                for (String m : room.members) {
                    if (!m.equals(me)) others.addAll(controlObservers.getOrDefault(m, List.of()));
                }
            }
        }
        if (inRoom) {
            AVChatControlEvent event = new AVChatControlEvent(chatId, command, me);
            for (Observer<AVChatControlEvent> o : others) toOthers(() -> o.onEvent(event));
        }
        if (callback == null) return;
        if (inRoom) callback.onSuccess(null);
        else callback.onFailed(404);
    }

    private static void toOthers(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    public synchronized void observeAVChatState(AVChatStateObserverLite observer, boolean register) {
        observe(stateObservers, observer, register);
    }

    public synchronized void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        observe(controlObservers, observer, register);
    }

    /**
     * Only the flag is kept, since no audio flows in this stub; in the SDK, muting stops the
     * microphone's sound from reaching the other members.
     */
    public synchronized void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public synchronized boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public synchronized void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public synchronized boolean isAllRemoteAudioMuted() {
        return allRemoteAudioMuted;
    }

    /**
     * Only recorded, as no sound is played here; in the SDK this switches playback between speaker
     * and earpiece.
     */
    public synchronized void setSpeaker(boolean on) {
        speakerOn = on;
    }

    /**
     * Values are only stored and change nothing here. Setting KEY_AUDIO_REPORT_SPEAKER never leads
     * to onReportSpeaker, and no observer ever hears onNetworkQuality, onConnectionTypeChanged or
     * onDisconnectServer, whereas the SDK reports these during a call.
     */
    public synchronized void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    private static String me() {
        String account = NIMClient.getCurrentAccount();
        return account == null ? "" : account;
    }

    /** Registers under the current account; unregisters under every account. */
    private static <T> void observe(Map<String, List<T>> byAccount, T observer, boolean register) {
        for (List<T> list : byAccount.values()) list.remove(observer);
        if (register) byAccount.computeIfAbsent(me(), k -> new ArrayList<>()).add(observer);
    }

    private List<AVChatStateObserverLite> stateObserversOfOthers(Room room, String me) {
        List<AVChatStateObserverLite> out = new ArrayList<>();
        for (String m : room.members) {
            if (!m.equals(me)) out.addAll(stateObservers.getOrDefault(m, List.of()));
        }
        return out;
    }
}
