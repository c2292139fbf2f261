/*
 * Gives the Robolectric tests a running backend and a signed-in chat screen. startBackend resets
 * the AV SDK and points BaseHttp at a fresh BackendServer. open signs in and builds
 * NetworkChatActivity for CLUSTER. joinAs, sendAs and post play the other members' devices. The
 * SDK has one logged-in account, so these helpers log in as the other member, act, then log back
 * in as the screen's accid from the preferences. waitFor drives the main looper so answers and
 * timers reach the screen.
 */
package com.evnorix.freedconn

import android.content.Intent
import android.os.Looper
import com.evnorix.backend.BackendServer
import com.evnorix.chatkit.TeamAVChatProfile
import com.evnorix.chatkit.joinRoom
import com.evnorix.chatkit.sendControlCommand
import com.evnorix.share.BaseHttp
import com.evnorix.utils.ActivityStack
import com.evnorix.utils.PreferencesUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the backend stand-in, signs in as the app's sign-in screen would (accid and token in the
 * preferences, the SDK logged in) and opens the chat screen of the seed's cluster.
 */
abstract class ChatScreenHarness {
    lateinit var server: BackendServer
    lateinit var controller: ActivityController<NetworkChatActivity>
    val activity: NetworkChatActivity get() = controller.get()

    @Before
    fun startBackend() {
        // Both singletons outlive a test, so they are reset before each one.
        AVChatManager.getInstance().reset()
        TeamAVChatProfile.sharedInstance().setTeamAVEnable(false)
        server = BackendServer(0)
        // Every endpoint getter reads baseUrl, so the screen's requests now reach this server.
        BaseHttp.baseUrl = server.baseUrl
    }

    @After
    fun stopBackend() {
        ActivityStack.screenManager.popAllActivitys() // the stack outlives the test
        server.stop()
    }

    fun signIn(accid: String) {
        val context = RuntimeEnvironment.getApplication()
        PreferencesUtils.putString(context, "accid", accid)
        // post sends the same "token-" plus accid header, so the screen and the helpers speak as
        // the same account.
        PreferencesUtils.putString(context, "token", "token-$accid")
        sdkLogin(accid)
    }

    /** Opens the screen as accid and waits until it has joined the room. */
    fun open(accid: String = MASTER): NetworkChatActivity {
        signIn(accid)
        controller = Robolectric.buildActivity(NetworkChatActivity::class.java,
            Intent().putExtra("clusterId", CLUSTER)).setup()
        // A non-zero chatId is the sign that the screen's room join has answered.
        waitFor { activity.chatId != 0L }
        return activity
    }

    fun sdkLogin(accid: String) =
        NIMClient.getService(AuthService::class.java).login(LoginInfo(accid, "token-$accid")).setCallback(null)

    /** Another member's device joins the room; returns the commands it receives from then on. */
    fun joinAs(accid: String): List<Int> {
        val received = ArrayList<Int>()
        sdkLogin(accid)
        // Registered before the join, so no command sent after it is missed. It is never removed
        // and fills the returned list for the rest of the test.
        AVChatManager.getInstance().observeControlNotification(
            Observer<AVChatControlEvent> { received.add(it.controlCommand.toInt()) }, true)
        joinRoom(CLUSTER) {}
        // Logs back in as the screen's account, so the screen's later SDK calls aren't made as the
        // other member.
        sdkLogin(PreferencesUtils.getString(activity, "accid", ""))
        shadowOf(Looper.getMainLooper()).idle()
        return received
    }

    /** That member, in the room, sends a command. */
    fun sendAs(accid: String, command: Int) {
        sdkLogin(accid)
        sendControlCommand(activity.chatId, command.toByte()) {}
        sdkLogin(PreferencesUtils.getString(activity, "accid", ""))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A request of another member's device straight to the backend. */
    fun post(endpoint: String, accid: String, vararg params: Pair<String, String>): String {
        val form = FormBody.Builder().add("clusterId", CLUSTER)
        params.forEach { form.add(it.first, it.second) }
        // Calls the server directly, outside the screen, with that member's token header, and
        // returns the raw JSON body.
        return OkHttpClient().newCall(Request.Builder().url(server.baseUrl + endpoint).header("token", "token-$accid")
            .post(form.build()).build()).execute().use { it.body!!.string() }
    }

    /** Idles the main looper until condition holds, letting HTTP answers and timers arrive. */
    fun waitFor(condition: () -> Boolean) {
        // Up to 2000 rounds of idling plus a 5 ms sleep. That gives at least about 10 seconds
        // before the test fails.
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        fail("condition not reached")
    }

    companion object {
        const val CLUSTER = "10001"
        const val MASTER = "13800000001" // room master
        const val ADMIN = "13800000002" // priority "0"
        const val MEMBER = "13800000003"
    }
}
