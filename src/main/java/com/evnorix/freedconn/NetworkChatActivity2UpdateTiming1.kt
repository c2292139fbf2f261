/*
 * Each tick posts a request to update the remaining call time, but only while more than one
 * participant in the activity's list is online; if the server reports zero time left, the chat is
 * ended with a top-up notice.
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

class NetworkChatActivity2UpdateTiming1(private val activity: NetworkChatActivity) : Consumer<Long> {
    /**
     * The tick value is ignored, so only the arrival of a tick matters.
     */
    override fun accept(tick: Long?) {
        // Only reported while more than one participant is online
        if (activity.list.filter { it.isOnline }.size > 1)
        // 更新剩余通话时长
        OkGo.post<String>(BaseHttp.update_residueTime).tag(activity)
            .headers("token", PreferencesUtils.getString(activity, "token", ""))
            .execute(object : StringDialogCallback(activity.baseContext, false) {
                override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {
                    OkLogger.i(msg)
                    val residueTime = JSONObject(response.body()).optString("object") // 剩余通话时长
                    // The check is an exact string match, so a missing field, which gives an empty
                    // string, does not end the call.
                    if (residueTime == "0")
                        // The toast and finish are passed as the callback to the status update for
                        // "1".
                        activity.getAllStatusData("1") {
                            Toast.makeText(activity, "通话时长不足，请充值", Toast.LENGTH_SHORT).show()
                            activity.finish()
                        }
                }
            })
    }
}
