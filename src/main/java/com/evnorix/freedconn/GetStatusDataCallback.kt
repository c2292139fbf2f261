/*
 * When the request succeeds, hands the constructor's status value to the event callback, ignoring
 * the response body and message.
 */
package com.evnorix.freedconn

import android.app.Activity
import com.lzg.extend.StringDialogCallback
import com.lzy.okgo.model.Response

class GetStatusDataCallback
constructor(
    private val activity: NetworkChatActivity,
    private val event: (requestMode: Int) -> Unit,
    private val status:Int,
    context: Activity
) : StringDialogCallback(context) {

    override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {

        event.invoke(status)

    }

}
