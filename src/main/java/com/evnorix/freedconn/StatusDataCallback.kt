/*
 * On a successful response, hands the status string fixed at construction to the optional event.
 * The response is ignored, and nothing happens when event is null.
 */
package com.evnorix.freedconn

import android.app.Activity
import com.lzg.extend.StringDialogCallback
import com.lzy.okgo.model.Response

class StatusDataCallback(private val chatActivity: NetworkChatActivity,private val event: ((status:String) -> Unit)?,private val status:String, activity: Activity, showDialog: Boolean) :
    StringDialogCallback(activity, showDialog) {
    override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {
        event?.invoke(status)
    }

}
