/*
 * Wraps each backend request so a screen only writes onSuccessResponse. OkGo calls onStart, then
 * onSuccess or onError, then onFinish. The callback opens and closes the shared loading dialog
 * around that run.
 */
package com.lzg.extend

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.evnorix.freedconn.R
import com.evnorix.utils.DialogHelper
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.PostRequest
import com.lzy.okgo.utils.OkLogger
import org.json.JSONObject

/**
 * A request callback for the app's backend, which answers {"msgcode", "msg", "object"}: msgcode [SUCCESS]
 * calls [onSuccessResponse], any other shows msg in a Toast, as does a network error. While the request
 * runs a loading dialog shows when [showDialog] is set and the context is an Activity (a dialog needs
 * one).
 */
abstract class StringDialogCallback(
    private val context: Context,
    private val showDialog: Boolean = true
) : StringCallback() {

    /**
     * Set only when this callback opened the dialog. That way onFinish won't close a dialog
     * another request put up through DialogHelper's single field.
     */
    private var dialogShown = false

    abstract fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String)

    override fun onStart(request: PostRequest<String>) {
        if (showDialog && context is Activity && !context.isFinishing) {
            DialogHelper.showDialog(context, context.getString(R.string.loading))
            dialogShown = true
        }
    }

    override fun onSuccess(response: Response<String>) {
        // A body that isn't a JSON object gets the network-error toast, and onSuccessResponse is
        // never called.
        val obj = try {
            JSONObject(response.body())
        } catch (e: Exception) {
            OkLogger.e("not a backend answer: ${response.body()}")
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show()
            return
        }
        val msgCode = obj.optString("msgcode")
        val msg = obj.optString("msg")
        // optString turns a numeric msgcode into text, so 100 and "100" both count as success.
        if (msgCode == SUCCESS) onSuccessResponse(response, msg, msgCode)
        else Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onError(response: Response<String>) {
        // super runs the library's default error handling before the toast.
        super.onError(response)
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show()
    }

    override fun onFinish() {
        if (dialogShown) DialogHelper.dismissDialog()
        dialogShown = false
    }

    companion object {
        /** The backend's msgcode for a success. */
        const val SUCCESS = "100"
    }
}
