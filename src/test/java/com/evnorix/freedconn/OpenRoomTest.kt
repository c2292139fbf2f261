/*
 * Checks what the chat screen shows right after opening. It covers the seed cluster's name and
 * tiles with no mode, a mode the backend already holds, and closing with the join-error toast when
 * the SDK refuses the join.
 */
package com.evnorix.freedconn

import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OpenRoomTest : ChatScreenHarness() {

    @Test
    fun opensTheClusterRoomWithItsTitleTilesAndTasks() {
        open(MASTER)
        assertEquals("骑行一队", activity.findViewById<TextView>(R.id.chat_name).text.toString())
        // four members, then the + and − tiles
        assertEquals(6, activity.findViewById<GridView>(R.id.chat_grid).adapter.count)
        assertEquals(activity.getString(R.string.weikaimoshi), activity.findViewById<TextView>(R.id.chat_hint).text.toString())
        assertEquals(View.INVISIBLE, activity.findViewById<ImageView>(R.id.chat_ptt).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.chat_single).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.chat_level).visibility)
        // With no mode, the all-mute flag starts set.
        assertTrue(activity.isLocalAllMute)
        // At least four subscriptions are running once the screen is open.
        assertTrue(activity.mCompositeDisposable.size() >= 4)
    }

    @Test
    fun entersTheModeTheBackendHolds() {
        // The mode is set on the backend before the screen opens, so it can only come from the
        // screen's first cluster_info answer.
        post("update_mode", ADMIN, "status" to "2")
        open(MEMBER)
        assertEquals("group", activity.chatMode)
        assertEquals(activity.getString(R.string.network_chat_hint2), activity.findViewById<TextView>(R.id.chat_hint).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.chat_ptt).visibility)
        // The group button is hidden for MEMBER while group mode is on.
        assertEquals(View.INVISIBLE, activity.findViewById<TextView>(R.id.chat_all).visibility)
    }

    @Test
    fun aFailedJoinSaysSoAndCloses() {
        signIn(MEMBER)
        // signed out of the SDK, the room refuses the join
        NIMClient.getService(AuthService::class.java).logout()
        // Built without open, which would wait for a chatId that never comes.
        controller = Robolectric.buildActivity(NetworkChatActivity::class.java, Intent().putExtra("clusterId", CLUSTER)).setup()
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.network_chat_error_join), ShadowToast.getTextOfLatestToast())
    }
}
