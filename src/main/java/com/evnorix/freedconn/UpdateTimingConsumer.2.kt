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

internal class UpdateTimingConsumer<T>(private val activity: NetworkChatActivity4) : Consumer<Long> {
    override fun accept(l: Long) {
        val onlineList = activity.list.filter { it.isOnline }
        // Remaining time is only updated while at least two members are online.
        if (onlineList.size > 1) {
            OkGo.post<String>(BaseHttp.update_residueTime).tag(activity)
                    .headers("token", PreferencesUtils.getString(activity, "token", "")).execute(object : StringDialogCallback(activity.baseContext, false) {
                        override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {
                            OkLogger.i(msg)
                            val info = JSONObject(response.body()).optString("object")
                            // "0" means no time is left. Statuses are refreshed first, then the
                            // user is told and the activity closes. A missing "object" field gives
                            // "", so nothing happens.
                            if (info == "0") {
                                activity.getAllStatusData("1"){
                                    Toast.makeText(activity,"通话时长不足，请充值",Toast.LENGTH_SHORT).show()
                                    activity.finish()
                                }
                            }
                        }

                    })
        }
    }
}
