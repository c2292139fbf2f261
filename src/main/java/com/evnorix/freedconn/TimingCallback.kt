/*
 * Handles the remaining-time update response. When the JSON field "object" equals "0", it
 * refreshes status, then shows a recharge toast and closes the activity.
 */
package com.evnorix.freedconn

import android.app.Activity
import android.widget.Toast

import com.lzg.extend.StringDialogCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger

import org.json.JSONObject

internal class TimingCallback(private val timing: TimingConsumer,activity: Activity,showDialog:Boolean) :StringDialogCallback(activity, showDialog)  {

    override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {
        OkLogger.i(msg)
        val obj = JSONObject(response.body())
        // optString gives an empty string for a missing field, so only an explicit "0" ends the
        // chat.
        if(obj.optString("object")=="0"){
            timing.activity.getAllStatusData("1"){
                val toast = Toast.makeText(timing.activity, "通话时长不足，请充值", Toast.LENGTH_SHORT)
                toast.show()
                timing.activity.finish()
            }
        }
    }

}
