/*
 * Request callback that, on success, hands its stored status string to the optional event handler.
 */
package com.evnorix.freedconn

import android.app.Activity
import com.lzg.extend.StringDialogCallback
import com.lzy.okgo.model.Response

class AllStatusDataCallback(
        private val activity: NetworkChatActivity,
        private val event: ((String) -> Unit)?,
        private val status: String,
        context: Activity,
        showDialog: Boolean
) : StringDialogCallback(context, showDialog) {
    /**
     * The response and message arguments are ignored; a null event makes this a no-op.
     */
    override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {
        event?.invoke(status)
    }
}
