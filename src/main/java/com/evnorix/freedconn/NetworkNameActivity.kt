/*
 * Lets the user edit a name and save it. Tapping save posts the trimmed text, the token and the
 * "clusterId" extra to update_name. On success it publishes the new name on the default EventBus
 * and closes the screen.
 */
package com.evnorix.freedconn

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.lzg.extend.StringDialogCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evnorix.share.BaseHttp
import com.evnorix.utils.ActivityStack
import com.evnorix.utils.PreferencesUtils
import org.greenrobot.eventbus.EventBus

/**
 * 功能: 群主修改群聊名称；保存成功后通知对讲室并关闭
 */
class NetworkNameActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.screenManager.pushActivity(this)
        // Prefilled from the "name" extra; a missing extra leaves the field empty.
        val name = EditText(this).apply { setText(intent.getStringExtra("name")) }
        val save = Button(this).apply { setText(R.string.network_name_save) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(save)
        })
        save.setOnClickListener {
            // Read at click time, so the value sent and the value broadcast are the same trimmed
            // string.
            val newName = name.text.toString().trim()
            OkGo.post<String>(BaseHttp.update_name).tag(this)
                .headers("token", PreferencesUtils.getString(this, "token", ""))
                .params("clusterId", intent.getStringExtra("clusterId") ?: "")
                .params("name", newName)
                .execute(object : StringDialogCallback(this@NetworkNameActivity) {
                    override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {
                        // The event is a bare String, so any subscriber for String events receives
                        // it.
                        EventBus.getDefault().post(newName)
                        finish()
                    }
                })
        }
    }
}
