/*
 * Each timer tick posts a remaining-time update with the stored token; TimingCallback handles the
 * reply.
 */
package com.evnorix.freedconn

import com.lzy.okgo.OkGo
import com.evnorix.share.BaseHttp
import com.evnorix.utils.PreferencesUtils

import io.reactivex.functions.Consumer

internal class TimingConsumer(val activity: NetworkChatActivity) : Consumer<Long> {

    override fun accept(t: Long) {

        var onlineList = activity.list.filter { it.isOnline }
        // The update is sent only when two or more members are online.
        if(onlineList.size>1){
            OkGo.post<String>(BaseHttp.update_residueTime).tag(activity)
                    .headers("token", PreferencesUtils.getString(activity, "token", ""))
                    .execute(TimingCallback(this,activity,false))
        }
    }

}
