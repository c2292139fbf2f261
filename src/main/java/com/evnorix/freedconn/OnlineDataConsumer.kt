/*
 * Each timer tick quietly refetches room info, then hands control to OnlineDataRefresh.
 */
package com.evnorix.freedconn

import io.reactivex.functions.Consumer

internal class OnlineDataConsumer(val activity: NetworkChatActivity) : Consumer<Long> {

    override fun accept(t: Long) {

        activity.getInfoData(showDialog = false, next = OnlineDataRefresh(this))
    }

}
