/*
 * Handles a tap on a member row by opening NetworkHandleActivity with the room id, the member
 * list, and a type chosen by the row's imgFlag.
 */
package com.evnorix.freedconn

import android.view.View
import com.evnorix.model.CommonData
import org.jetbrains.anko.startActivity

class ItemClickListener(private val outer: ChatItemInjector, private val data: CommonData) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Flag "0" opens type "1" and flag "1" opens type "2". Rows with any other flag ignore the
        // tap.
        when (data.imgFlag) {
            "0" -> {
                outer.activity.startActivity<NetworkHandleActivity>("type" to "1", "roomId" to outer.activity.roomName, "list" to outer.activity.list)
            }
            "1" -> {
                outer.activity.startActivity<NetworkHandleActivity>("type" to "2", "roomId" to outer.activity.roomName, "list" to outer.activity.list)
            }
        }
    }
}
