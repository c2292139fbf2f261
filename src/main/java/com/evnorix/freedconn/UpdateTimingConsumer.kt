/*
 * On each Long tick, charges call time by posting to update_residueTime when enough members are
 * online, then closes the chat once the server reports no time left. The request is tagged with
 * the activity and sends the stored "token" preference as a header.
 */
package com.evnorix.freedconn

import android.widget.Toast
import com.lzg.extend.StringDialogCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.evnorix.share.BaseHttp
import com.evnorix.utils.PreferencesUtils
import io.reactivex.functions.Consumer
import org.json.JSONObject

class UpdateTimingConsumer(private val activity: NetworkChatActivity) : Consumer<Long> {
    override fun accept(l: Long) {
        // Counts online members from the activity's current list at the moment of the tick.
        val sectionList = activity.list.filter {
            it.isOnline
        }
        // Remaining time is only updated while more than one member is online
        if (sectionList.size > 1) {
            OkGo.post<String>(BaseHttp.update_residueTime)
                    .tag(activity)
                    .headers("token", PreferencesUtils.getString(activity, "token", ""))
                    .execute(object : StringDialogCallback(activity.baseContext, false) {
                        override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {
                            OkLogger.i(msg)
                            // optString gives an empty string when "object" is absent, so a
                            // missing field never ends the call.
                            val residueTime = JSONObject(response.body()).optString("object")
                            // For example, "0" ends the call, but "5" or "" leave it running.
                            if (residueTime == "0") {
                                // The toast and finish run only in the completion block passed to
                                // getAllStatusData.
                                activity.getAllStatusData("1") {
                                    val toast = Toast.makeText(activity, "通话时长不足，请充值", Toast.LENGTH_SHORT)
                                    toast.show()
                                    activity.finish()
                                }
                            }
                        }
                    })
        }
    }
}
