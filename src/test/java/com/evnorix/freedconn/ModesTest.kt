/*
 * Drives the chat screen's mode buttons and timers against the backend and a second device. It
 * checks the mode fields, hint text, visible controls, mutes and the commands the other device
 * receives. In these tests 66 arrives when talk mode goes on, 67 for group mode, and 65 when a
 * mode or the call ends. 72 is the mode master's repeated heartbeat. The watchdog and timing tests
 * call a consumer's accept directly to run one timer tick each.
 */
package com.evnorix.freedconn

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.avchat.AVChatManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ModesTest : ChatScreenHarness() {

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun hint() = activity.findViewById<TextView>(R.id.chat_hint).text.toString()
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun talkModeOnAndOff() {
        open(MASTER)
        val member = joinAs(MEMBER)
        click(R.id.chat_single)
        // Waiting for the button to be enabled again makes sure the screen's request has been
        // answered before the next step.
        waitFor { activity.isTalkModeOn && activity.findViewById<View>(R.id.chat_single).isEnabled }
        assertEquals("Intercom", activity.chatMode)
        assertEquals(MASTER, activity.modeMaster)
        assertEquals(activity.getString(R.string.network_chat_hint1), hint())
        assertTrue(shown(R.id.chat_ptt))
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted)
        // Only the on-command 66 is expected once the heartbeat is taken out.
        assertEquals(listOf(66), member - 72)
        click(R.id.chat_all)
        // With talk mode on, the group button switches nothing and only shows the
        // network_chat_off_talk toast.
        assertEquals(activity.getString(R.string.network_chat_off_talk), ShadowToast.getTextOfLatestToast())
        click(R.id.chat_single)
        waitFor { !activity.isTalkModeOn && activity.findViewById<View>(R.id.chat_single).isEnabled }
        assertEquals("none", activity.chatMode)
        assertEquals("", activity.modeMaster)
        assertEquals(activity.getString(R.string.weikaimoshi), hint())
        assertFalse(shown(R.id.chat_ptt))
        // filter drops every 72, since more heartbeats may have come by now. That leaves the on
        // and off commands in order.
        assertEquals(listOf(66, 65), member.filter { it != 72 })
    }

    @Test
    fun groupModeOnAndOff() {
        open(MASTER)
        val member = joinAs(MEMBER)
        click(R.id.chat_all)
        waitFor { activity.isGroupModeOn && activity.findViewById<View>(R.id.chat_all).isEnabled }
        assertEquals("group", activity.chatMode)
        assertEquals(activity.getString(R.string.network_chat_hint2), hint())
        assertTrue(shown(R.id.chat_curve))
        assertFalse(activity.isLocalAllMute)
        assertEquals(listOf(67), member - 72)
        click(R.id.chat_single)
        assertEquals(activity.getString(R.string.network_chat_off_group), ShadowToast.getTextOfLatestToast())
        click(R.id.chat_all)
        waitFor { !activity.isGroupModeOn && activity.findViewById<View>(R.id.chat_all).isEnabled }
        assertFalse(shown(R.id.chat_curve))
        assertTrue(activity.isLocalAllMute)
        assertEquals(listOf(67, 65), member.filter { it != 72 })
    }

    @Test
    fun onlyTheModeMasterChangesTheMode() {
        open(MASTER)
        val admin = joinAs(ADMIN)
        // ADMIN's 66 makes ADMIN the mode master, which hides the talk button on this screen.
        sendAs(ADMIN, 66)
        assertEquals(ADMIN, activity.modeMaster)
        assertFalse(shown(R.id.chat_single))
        // performClick still reaches the hidden button. The screen must keep talk mode and send
        // nothing, as the empty admin list shows.
        click(R.id.chat_single)
        waitFor { activity.findViewById<View>(R.id.chat_single).isEnabled }
        assertTrue(activity.isTalkModeOn)
        assertEquals(ADMIN, activity.modeMaster)
        assertTrue(admin.isEmpty())
    }

    @Test
    fun mutesFollowTheModeAndTheGrabDialog() {
        open(MASTER)
        click(R.id.chat_mic) // mode "none": ignored
        assertTrue(activity.isLocalMute)
        click(R.id.chat_all)
        waitFor { activity.isGroupModeOn && activity.findViewById<View>(R.id.chat_all).isEnabled }
        click(R.id.chat_mic)
        assertTrue(activity.isLocalMute)
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted)
        // Muting the mic in group mode also hides the voice curve.
        assertFalse(shown(R.id.chat_curve))
        click(R.id.chat_audio)
        assertTrue(activity.isLocalAudioMute)
        // Muting audio mutes every remote stream at the SDK.
        assertTrue(AVChatManager.getInstance().isAllRemoteAudioMuted)
        activity.setGrabAnimation(true)
        click(R.id.chat_audio) // ignored while the grab dialog shows
        assertTrue(activity.isLocalAudioMute)
        activity.setGrabAnimation(false)
        click(R.id.chat_mute) // the status is posted first, the flags follow its answer
        assertFalse(activity.isLocalAllMute)
        waitFor { activity.isLocalAllMute }
        // Muting all hides the push-to-talk button. Unmuting all clears the mic mute and shows it
        // again.
        assertFalse(shown(R.id.chat_ptt))
        click(R.id.chat_mic) // ignored while all are muted
        assertTrue(activity.isLocalMute)
        click(R.id.chat_mute)
        waitFor { !activity.isLocalAllMute }
        assertFalse(activity.isLocalMute)
        assertTrue(shown(R.id.chat_ptt))
    }

    @Test
    fun theModeMasterSendsTheHeartbeat() {
        open(MASTER)
        val member = joinAs(MEMBER)
        click(R.id.chat_all)
        waitFor { member.contains(72) }
    }

    /** ADMIN turns talk mode on, then falls silent; only this member is still online. */
    private fun silentAdminInTalkMode(): List<Int> {
        open(MEMBER)
        val admin = joinAs(ADMIN)
        post("update_mode", ADMIN, "status" to "1")
        sendAs(ADMIN, 66)
        // Only MEMBER stays marked online in the screen's member list, so ADMIN looks gone.
        activity.list.forEach { it.isOnline = it.mobile == MEMBER }
        return admin
    }

    @Test
    fun theWatchdogDropsASilentMastersModeWhenFewAreOnline() {
        silentAdminInTalkMode()
        // With both counters at zero, 18 ticks still leave talk mode on. The 19th tick drops it
        // and resets mMemberCount to 0.
        activity.mMemberCount = 0
        activity.mAdminCount = 0
        repeat(18) { CheckAdminCommandConsumer(activity).accept(0) }
        assertEquals("Intercom", activity.chatMode)
        CheckAdminCommandConsumer(activity).accept(0)
        assertEquals("none", activity.chatMode)
        assertEquals("", activity.modeMaster)
        assertEquals(0L, activity.mMemberCount)
        assertEquals(activity.getString(R.string.weikaimoshi), hint())
        // this account is the first one left online, so it posts the mode off
        waitFor { JSONObject(post("cluster_info", MEMBER)).getJSONObject("object").getString("mode") == "0" }
    }

    @Test
    fun theWatchdogPassesOverTheFormerMasterListedFirst() {
        val admin = silentAdminInTalkMode()
        // ADMIN is put first in accountsOnline. The watchdog must skip the silent former master
        // and let MEMBER, the next account online, post the mode off. ADMIN's device then gets 65.
        activity.accountsOnline.remove(ADMIN)
        activity.accountsOnline.add(0, ADMIN)
        // 19 ticks, the number that dropped the mode in the previous test, here without resetting
        // the counters.
        repeat(19) { CheckAdminCommandConsumer(activity).accept(0) }
        assertEquals("", activity.modeMaster)
        waitFor { JSONObject(post("cluster_info", MEMBER)).getJSONObject("object").getString("mode") == "0" }
        waitFor { admin.contains(65) }
    }

    @Test
    fun modeButtonsTappedUnderTheGrabDialogStayUsable() {
        open(MASTER)
        // Clicks while the grab dialog shows are ignored. They must not leave either button
        // disabled or turn a mode on.
        activity.setGrabAnimation(true)
        click(R.id.chat_single)
        click(R.id.chat_all)
        activity.setGrabAnimation(false)
        assertTrue(activity.findViewById<View>(R.id.chat_single).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.chat_all).isEnabled)
        assertFalse(activity.isTalkModeOn || activity.isGroupModeOn)
    }

    @Test
    fun noTalkTimeLeftEndsTheCall() {
        open(MASTER)
        val member = joinAs(MEMBER)
        // With one unit left, a single timing tick spends it and the backend answers "0". The
        // screen then shows the asserted toast, sends 65 to the member and finishes.
        server.setResidueTime(MASTER, 1)
        TimingConsumer(activity).accept(0)
        waitFor { activity.isFinishing }
        assertEquals("通话时长不足，请充值", ShadowToast.getTextOfLatestToast())
        assertTrue(member.contains(65))
    }

    @Test
    fun modeNoneFromTheBackendResetsTheScreen() {
        open(MASTER)
        joinAs(ADMIN)
        sendAs(ADMIN, 67)
        assertTrue(shown(R.id.chat_ptt))
        // 67 reached the screen only as a command, and the backend's mode stays "0". So this
        // cluster_info tick resets the screen to no mode.
        OnlineDataConsumer(activity).accept(0)
        waitFor { activity.chatMode == "none" && !shown(R.id.chat_ptt) }
        assertFalse(activity.isGroupModeOn)
        assertTrue(activity.isLocalAllMute)
        assertTrue(shown(R.id.chat_single))
    }

    @Test
    fun theHeadsetIsCheckedAndVoiceGoesToBluetooth() {
        val app = RuntimeEnvironment.getApplication()
        // Granted so the headset checks aren't refused.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val headset = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("11:22:33:44:55:66"))
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset)
        open(MASTER)
        // The connected device on this first proxy isn't accepted, and the screen says so in the
        // asserted toast.
        activity.checkFreedconn()
        waitFor { ShadowToast.getTextOfLatestToast() == "请使用 Freedconn 产品" }

        val freedconn = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        shadowOf(freedconn).addConnectedDevice(adapter.getRemoteDevice("D0:D9:4F:00:00:01"))
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, freedconn)
        // The adapter is on with the headset profile connected, so a connected headset is reported
        // when forceVoiceToBluetooth runs.
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        activity.forceVoiceToBluetooth()
        waitFor { audio.isBluetoothScoOn }
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
    }

    @Test
    fun leavingSendsTheOffCommandUnlessItFails() {
        open(MASTER)
        val member = joinAs(MEMBER)
        NIMClient.getService(AuthService::class.java).logout()
        activity.finish() // the command fails: the screen stays
        assertFalse(activity.isFinishing)
        // Signed back in, the back press sends the command and closes the screen. The member
        // receives only 65.
        sdkLogin(MASTER)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        waitFor { member == listOf(65) }
    }

    @Test
    fun ssClosesWithoutTheCommand() {
        open(MASTER)
        val member = joinAs(MEMBER)
        // Closes at once: no 65 reaches the member and every subscription is disposed.
        activity.finishWithoutCommand()
        assertTrue(activity.isFinishing)
        assertTrue(member.isEmpty())
        assertTrue(activity.mCompositeDisposable.size() == 0)
    }
}
