/*
 * Shows a group's members, taken from the "list" extra, and depending on the "type" extra lets the
 * user add a member by mobile number ("1"), remove one by tapping it ("2"), or only view the list
 * (any other value). The members list is the single source of truth, and the adapter is rebuilt
 * from it by showMembers. Every change goes through post, which sends the token header, the
 * "roomId" extra as clusterId and the mobile number. On success post runs the caller's done block
 * and then refreshes the list.
 */
package com.evnorix.freedconn

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.lzg.extend.StringDialogCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evnorix.model.CommonData
import com.evnorix.share.BaseHttp
import com.evnorix.utils.ActivityStack
import com.evnorix.utils.PreferencesUtils
import org.json.JSONObject

/**
 * 功能: 群成员。type "1" 按手机号添加成员，"2" 点选成员移除，"3" 只列出成员
 */
class NetworkHandleActivity : Activity() {

    /**
     * Holds only entries with an empty imgFlag, in the same order as the list rows, so a row
     * position is also an index here.
     */
    private val members = ArrayList<CommonData>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.screenManager.pushActivity(this)
        // A missing extra, or one that is not a List, leaves members empty; the filter copies only
        // entries whose imgFlag is empty.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        (intent.getSerializableExtra("list") as? List<CommonData>)?.filterTo(members) { it.imgFlag.isEmpty() }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        val listView = ListView(this).apply { adapter = this@NetworkHandleActivity.adapter }
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        when (intent.getStringExtra("type")) {
            "1" -> {
                val mobile = EditText(this).apply { setHint(R.string.network_handle_mobile) }
                val add = Button(this).apply { setText(R.string.network_handle_add) }
                add.setOnClickListener {
                    // The new member is parsed from the response's "object" field. The input is
                    // cleared only after a successful request, so a failed add keeps the typed
                    // number.
                    post(BaseHttp.add_member, mobile.text.toString().trim()) { response ->
                        members.add(CommonData.fromJson(JSONObject(response.body()).getJSONObject("object")))
                        mobile.setText("")
                    }
                }
                layout.addView(mobile)
                layout.addView(add)
            }
            "2" -> listView.setOnItemClickListener { _, _, position, _ ->
                val member = members[position]
                // The member is removed locally only after the server accepts the request. The
                // tapped position is valid because showMembers mirrors members one to one.
                post(BaseHttp.del_member, member.mobile) { members.remove(member) }
            }
        }
        layout.addView(listView)
        setContentView(layout)
        showMembers()
    }

    /**
     * Each row reads "userName  mobile", with two spaces between the fields.
     */
    private fun showMembers() {
        adapter.clear()
        adapter.addAll(members.map { "${it.userName}  ${it.mobile}" })
    }

    /**
     * 以 clusterId 与 mobile 请求 url，成功后执行 done 并刷新列表
     */
    private fun post(url: String, mobile: String, done: (Response<String>) -> Unit) {
        // The tag ties the request to this activity; a missing roomId is sent as an empty
        // clusterId.
        OkGo.post<String>(url).tag(this)
            .headers("token", PreferencesUtils.getString(this, "token", ""))
            .params("clusterId", intent.getStringExtra("roomId") ?: "")
            .params("mobile", mobile)
            .execute(object : StringDialogCallback(this@NetworkHandleActivity) {
                override fun onSuccessResponse(response: Response<String>, msg: String, msgCode: String) {
                    // done runs before showMembers, so the rebuilt list already includes the added
                    // or removed member.
                    done(response)
                    showMembers()
                }
            })
    }
}
