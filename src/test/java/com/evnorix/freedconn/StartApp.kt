/*
 * Prints the chat screen's state as text: the title, with the level only when its view is visible,
 * and the hint. Then each grid tile: plus for imgFlag "0", minus for "1", otherwise the member and
 * their flags. Last come the visibility of the PTT and mode buttons and the three mute flags.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.evnorix.model.CommonData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: opens the chat screen of the seed's cluster as the account in -Daccid (the
 * room master by default), with the backend stand-in running, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : ChatScreenHarness() {

    @Test
    fun start() {
        // Run with -Daccid=<accid> to view the screen as another member.
        open(System.getProperty("accid") ?: MASTER)
        fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
        fun text(id: Int) = activity.findViewById<TextView>(id).text
        println("title: ${text(R.id.chat_name)}" + if (shown(R.id.chat_level)) " [${text(R.id.chat_level)}]" else "")
        println("hint:  ${text(R.id.chat_hint)}")
        val tiles = activity.findViewById<GridView>(R.id.chat_grid).adapter
        for (i in 0 until tiles.count) {
            val tile = tiles.getItem(i) as CommonData
            println("tile:  " + when (tile.imgFlag) {
                "0" -> "+"
                "1" -> "−"
                else -> "${tile.userName} ${tile.mobile}" + (if (tile.master == "0") " 群主" else "") +
                    (if (tile.priority == "0") " 优先" else "") + if (tile.isOnline) " 在线" else " 离线"
            })
        }
        println("PTT:   " + if (shown(R.id.chat_ptt)) "shown" else "hidden")
        println("admin: talk mode " + (if (shown(R.id.chat_single)) "shown" else "hidden") +
            ", group mode " + if (shown(R.id.chat_all)) "shown" else "hidden")
        println("mic muted ${activity.isLocalMute}, speaker muted ${activity.isLocalAudioMute}, all muted ${activity.isLocalAllMute}")
    }
}
