/*
 * Exercises push-to-talk and the SDK state observer on the chat screen. A touch down on chat_ptt
 * grabs the mic and a touch up frees it. The other device's list shows 70 for a grab and 71 for a
 * release, and the screen obeys the same commands from another member. The observer tests feed
 * mStateObserver directly with speaker energies, network quality and connection types.
 */
package com.evnorix.freedconn

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.carlos.voiceline.mylibrary.VoiceLineView
import com.evnorix.utils.DialogHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PttTest : ChatScreenHarness() {

    private fun touch(action: Int) = activity.findViewById<View>(R.id.chat_ptt)
        .dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0f, 0f, 0))
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun hint() = activity.findViewById<TextView>(R.id.chat_hint).text.toString()

    /** This account in talk mode, which the admin turned on. */
    private fun inTalkMode(accid: String): List<Int> {
        open(accid)
        val admin = joinAs(ADMIN)
        // Talk mode comes only from ADMIN's command, so ADMIN stays the mode master.
        sendAs(ADMIN, 66)
        return admin
    }

    @Test
    fun pushToTalkHoldsTheMicAndReleaseFreesIt() {
        val admin = inTalkMode(MASTER)
        touch(MotionEvent.ACTION_DOWN)
        assertTrue(shown(R.id.chat_dialog))
        assertTrue(activity.isMicHolding)
        assertEquals(MASTER, activity.holdingMaster)
        assertEquals(activity.getString(R.string.network_chat_mic_done),
            activity.findViewById<TextView>(R.id.chat_dialog_hint).text.toString())
        // Holding the mic unmutes local audio for the call.
        assertFalse(AVChatManager.getInstance().isLocalAudioMuted)
        touch(MotionEvent.ACTION_UP)
        assertFalse(shown(R.id.chat_dialog))
        assertFalse(activity.isMicHolding)
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted)
        // The admin's device sees the grab and then the release.
        waitFor { admin == listOf(70, 71) }
    }

    @Test
    fun aFailedGrabRestoresTheScreen() {
        inTalkMode(MASTER)
        // Signed out, the grab command fails, so the dialog, the holding flag and the icon35
        // button image are put back.
        NIMClient.getService(AuthService::class.java).logout()
        touch(MotionEvent.ACTION_DOWN)
        assertFalse(shown(R.id.chat_dialog))
        assertFalse(activity.isMicHolding)
        assertEquals(R.mipmap.icon35, shadowOf(activity.findViewById<ImageView>(R.id.chat_ptt).drawable).createdFromResId)
    }

    @Test
    fun nobodyGrabsWhileAnotherHoldsTheMic() {
        val admin = inTalkMode(MEMBER)
        sendAs(ADMIN, 70)
        assertEquals(ADMIN, activity.holdingMaster)
        // While ADMIN holds the mic, a touch down shows no dialog and sends nothing.
        touch(MotionEvent.ACTION_DOWN)
        assertFalse(shown(R.id.chat_dialog))
        touch(MotionEvent.ACTION_UP)
        // After ADMIN's 71 the mic is free, and MEMBER's next touch down takes it.
        sendAs(ADMIN, 71)
        assertFalse(activity.isMicHolding)
        touch(MotionEvent.ACTION_DOWN)
        assertEquals(MEMBER, activity.holdingMaster)
        // Only that last grab reaches ADMIN. The refused touch sent neither 70 nor 71.
        waitFor { admin == listOf(70) }
    }

    @Test
    fun otherMembersCommandsTurnModesOnAndOff() {
        inTalkMode(MEMBER)
        assertEquals(ADMIN, activity.modeMaster)
        assertTrue(activity.isTalkModeOn)
        assertEquals(activity.getString(R.string.network_chat_hint1), hint())
        assertTrue(shown(R.id.chat_ptt))
        // A 65 from the mode master ends the mode here, as it does on its own screen.
        sendAs(ADMIN, 65)
        assertEquals("none", activity.chatMode)
        assertEquals("", activity.modeMaster)
        assertFalse(shown(R.id.chat_ptt))
        sendAs(ADMIN, 67)
        assertEquals("group", activity.chatMode)
        assertTrue(shown(R.id.chat_curve))
        assertFalse(activity.isLocalAllMute)
        sendAs(ADMIN, 72)
        // ADMIN's heartbeat is counted in mAdminCount.
        assertEquals(1L, activity.mAdminCount)
    }

    @Test
    fun aJoiningMemberHearsTheHolderAndTheModeMaster() {
        open(MASTER)
        activity.findViewById<View>(R.id.chat_single).performClick()
        waitFor { activity.isTalkModeOn && activity.findViewById<View>(R.id.chat_single).isEnabled }
        touch(MotionEvent.ACTION_DOWN)
        // MASTER holds the mic and is mode master when MEMBER joins, so MEMBER's device must get
        // 70 for the holder and 72 from the mode master.
        val member = joinAs(MEMBER)
        assertTrue(activity.accountsOnline.contains(MEMBER))
        waitFor { member.containsAll(listOf(70, 72)) }
        sdkLogin(MEMBER)
        // Leaving the room as MEMBER removes it from the screen's accountsOnline.
        AVChatManager.getInstance().leaveRoom2(CLUSTER, null)
        sdkLogin(MASTER)
        waitFor { !activity.accountsOnline.contains(MEMBER) }
    }

    @Test
    fun inGroupModePttIsForTheRoomMasterAndPriorityZeroOnly() {
        post("update_mode", ADMIN, "status" to "2")
        open(MEMBER)
        joinAs(ADMIN)
        // In group mode MEMBER, neither room master nor priority "0", gets no push-to-talk button.
        // ADMIN, with priority "0", does.
        assertFalse(shown(R.id.chat_ptt))
        // Closes without the 65 command before a new screen opens as ADMIN.
        activity.finishWithoutCommand()
        open(ADMIN)
        joinAs(MEMBER)
        assertTrue(shown(R.id.chat_ptt))
    }

    @Test
    fun theSpeakerVolumeDrivesTheVoiceLineAndTheDialogImage() {
        inTalkMode(MASTER)
        touch(MotionEvent.ACTION_DOWN)
        val image = activity.findViewById<ImageView>(R.id.chat_dialog_img)
        // Each pair is one speaker report for MASTER and the dialog image it must show. 3000 and
        // 3200 both give icon42.
        for ((energy, icon) in listOf(750 to R.mipmap.icon36, 900 to R.mipmap.icon37, 1575 to R.mipmap.icon38,
            3000 to R.mipmap.icon42, 3200 to R.mipmap.icon42)) {
            activity.mStateObserver.onReportSpeaker(mapOf(MASTER to energy, ADMIN to 0), 0)
            assertEquals(icon, shadowOf(image.drawable).createdFromResId)
        }
        assertEquals(20, activity.findViewById<VoiceLineView>(R.id.chat_curve).volume)
    }

    @Test
    fun onlyThisAccountsPoorNetworkIsToldOf() {
        open(MASTER)
        // ADMIN's bad quality is ignored, since only this account's quality is watched. MASTER's 2
        // still shows nothing, and 3 brings the network_poor toast.
        activity.mStateObserver.onNetworkQuality(ADMIN, 4, AVChatNetworkStats())
        activity.mStateObserver.onNetworkQuality(MASTER, 2, AVChatNetworkStats())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, ShadowToast.shownToastCount())
        activity.mStateObserver.onNetworkQuality(MASTER, 3, AVChatNetworkStats())
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.network_poor) }
    }

    @Test
    fun aNewConnectionLogsInAgainAndRejoins() {
        inTalkMode(MASTER)
        activity.mStateObserver.onConnectionTypeChanged(70) // no network: wait for it, no login
        assertEquals(activity.getString(R.string.network_none), ShadowToast.getTextOfLatestToast())
        // A wait for the network is kept in mDisposableNet.
        assertEquals(1, activity.mDisposableNet.size())
        activity.mStateObserver.onConnectionTypeChanged(10) // unlisted: nothing
        assertEquals(1, activity.mDisposableNet.size())
        // Cleared so the wait below only passes once the rejoin has set the hint again.
        activity.findViewById<TextView>(R.id.chat_hint).text = ""
        activity.mStateObserver.onConnectionTypeChanged(20)
        assertEquals(activity.getString(R.string.network_wifi), ShadowToast.getTextOfLatestToast())
        // The new Wi-Fi connection disposes of the wait and starts logging in again.
        assertEquals(0, activity.mDisposableNet.size())
        DialogHelper.dismissDialog()
        waitFor { hint() == activity.getString(R.string.network_chat_hint1) }
        // After rejoining, talk mode and the muted mic are as before.
        assertTrue(activity.isTalkModeOn)
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted)
    }
}
