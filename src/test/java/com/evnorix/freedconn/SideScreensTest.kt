package com.evnorix.freedconn

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.evnorix.model.CommonData
import com.flyco.dialog.widget.ActionSheetDialog
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SideScreensTest : ChatScreenHarness() {

    /** The first view of type V under this one, depth first. */
    private inline fun <reified V : View> View.find(): V? = views(this).filterIsInstance<V>().firstOrNull()

    /**
     * Yields a view before its children and walks the children in index order, recursively and
     * lazily, so find stops at the first hit: the outermost match with the lowest child index.
     */
    private fun views(v: View): Sequence<View> = sequenceOf(v) +
        (if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence())

    /**
     * Throws a NullPointerException when no view of type V exists; View.find is used instead where
     * a test expects the view to be absent.
     */
    private inline fun <reified V : View> Activity.find(): V = window.decorView.find<V>()!!

    /** Clicks the grid tile at position (its root is R.id.item_chat) as laid out on screen. */
    private fun clickTile(position: Int) {
        val grid = activity.findViewById<GridView>(R.id.chat_grid)
        grid.setSelection(position) // scrolls the tile into view (the default screen shows one row)
        // Runs the pending layout so that the scrolled-to tiles exist as children before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // A GridView has child views only for the tiles on screen, so the child index is the
        // adapter position minus firstVisiblePosition: position 5 with first visible 4 is child 1.
        grid.getChildAt(position - grid.firstVisiblePosition).findViewById<View>(R.id.item_chat).performClick()
    }

    /** The intent the chat screen started: NetworkHandleActivity with type, the room id and the tiles. */
    private fun handleIntent(type: String): Intent {
        // nextStartedActivity removes the intent from Robolectric's queue, so each recorded intent
        // can be read only once.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(NetworkHandleActivity::class.java.name, intent.component!!.className)
        assertEquals(type, intent.getStringExtra("type"))
        assertEquals(CLUSTER, intent.getStringExtra("roomId"))
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val list = intent.getSerializableExtra("list") as List<CommonData>
        // Tiles are compared as mobile plus imgFlag, in order, so the forwarded list must match
        // the chat screen's list, including the plus and minus tiles that imgFlag tells apart.
        assertEquals(activity.list.map { it.mobile + it.imgFlag }, list.map { it.mobile + it.imgFlag })
        return intent
    }

    private fun rows(handle: Activity): List<String> {
        val adapter = handle.find<ListView>().adapter
        // The cast fails unless every adapter item is a String, here the name, two spaces and the
        // mobile.
        return (0 until adapter.count).map { adapter.getItem(it) as String }
    }

    /** The cluster as the backend holds it now. */
    private fun backend(): JSONObject = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "cluster_info")
        .header("token", "token-$MASTER").post(FormBody.Builder().add("clusterId", CLUSTER).build()).build())
        .execute().use { JSONObject(it.body!!.string()).getJSONObject("object") }

    private fun backendMembers(): List<String> = backend().getJSONArray("members").let { a ->
        (0 until a.length()).map { a.getJSONObject(it).getString("mobile") }
    }

    @Test
    fun moreListsTheMembersOnly() {
        open(MASTER)
        activity.findViewById<View>(R.id.chat_more).performClick()
        val handle = Robolectric.buildActivity(NetworkHandleActivity::class.java, handleIntent("3")).setup().get()
        assertEquals(listOf("林涛  13800000001", "陈静  13800000002", "王磊  13800000003", "赵敏  13800000004"), rows(handle))
        // Type "3" opens the list read-only: it has no input field, and performItemClick returning
        // false means no item click listener ran, so the four rows remain.
        assertNull(handle.window.decorView.find<EditText>())
        val list = handle.find<ListView>()
        assertFalse(list.performItemClick(list.getChildAt(2), 2, 2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, rows(handle).size)
    }

    @Test
    fun thePlusTileAddsAMemberByMobile() {
        open(MASTER)
        // The plus tile is second to last and the minus tile last in the chat screen's list, hence
        // size - 2 and size - 1.
        clickTile(activity.list.size - 2)
        val handle = Robolectric.buildActivity(NetworkHandleActivity::class.java, handleIntent("1")).setup().get()
        handle.find<EditText>().setText("13800000005")
        handle.find<Button>().performClick()
        waitFor { rows(handle).size == 5 }
        assertEquals("刘洋  13800000005", rows(handle).last())
        assertTrue("13800000005" in backendMembers())
    }

    @Test
    fun theMinusTileRemovesTheTappedMember() {
        open(MASTER)
        clickTile(activity.list.size - 1)
        val handle = Robolectric.buildActivity(NetworkHandleActivity::class.java, handleIntent("2")).setup().get()
        // Idling lets the list lay out its rows so that getChildAt(2) is the third row, the member
        // ending 13800000003.
        shadowOf(Looper.getMainLooper()).idle()
        val list = handle.find<ListView>()
        assertTrue(list.performItemClick(list.getChildAt(2), 2, 2))
        waitFor { rows(handle).size == 3 }
        assertFalse(rows(handle).any { it.endsWith("13800000003") })
        // The backend keeps the remaining members in their earlier order.
        assertEquals(listOf("13800000001", "13800000002", "13800000004"), backendMembers())
    }

    @Test
    fun shareShowsTheSheetAndItsItemSendsTheClusterName() {
        open(MASTER)
        activity.findViewById<View>(R.id.chat_share).performClick()
        val sheet = ShadowDialog.getLatestDialog() as ActionSheetDialog
        assertTrue(sheet.isShowing)
        assertSame(activity, (sheet.context as ContextWrapper).baseContext) // shown in the screen's window
        val items = sheet.window!!.decorView.find<ListView>()!!
        // Idling lays out the sheet's rows so that getChildAt(0) exists.
        shadowOf(Looper.getMainLooper()).idle()
        items.performItemClick(items.getChildAt(0), 0, 0)
        assertFalse(sheet.isShowing)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains(activity.getString(R.string.app_name)) && text.contains("骑行一队"))
    }

    @Test
    fun theMasterRenamesTheClusterAndTheTitleFollows() {
        open(MASTER)
        activity.findViewById<View>(R.id.chat_name).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(NetworkNameActivity::class.java.name, intent.component!!.className)
        val rename = Robolectric.buildActivity(NetworkNameActivity::class.java, intent).setup().get()
        val field = rename.find<EditText>()
        assertEquals("骑行一队", field.text.toString())
        field.setText("骑行二队")
        rename.find<Button>().performClick()
        // The rename screen finishing marks the save as done; idling then runs the chat screen's
        // queued main-thread work before the title is read.
        waitFor { rename.isFinishing }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("骑行二队", activity.findViewById<TextView>(R.id.chat_name).text.toString())
        assertEquals("骑行二队", backend().getString("name"))
    }

    @Test
    fun aMemberWhoIsNotTheMasterCannotRename() {
        open(MEMBER)
        activity.findViewById<View>(R.id.chat_name).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun moreShareAndRenameAreIgnoredWhileTheGrabDialogShows() {
        open(MASTER)
        // While the grab dialog is visible, none of the three controls may start an activity or
        // show the share sheet; idling first lets any posted work run before the checks.
        activity.setGrabAnimation(true)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chat_dialog).visibility)
        for (id in listOf(R.id.chat_more, R.id.chat_share, R.id.chat_name)) activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(ShadowDialog.getShownDialogs().none { it is ActionSheetDialog })
    }
}
