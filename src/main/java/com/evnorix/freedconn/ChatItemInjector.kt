/*
 * Binds one chat member row: the member's name, two badges, the avatar through
 * ImageInjectorAction, and a row click through ItemClickListener, which reads the activity held
 * here.
 */
package com.evnorix.freedconn

import android.view.View
import com.evnorix.model.CommonData
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class ChatItemInjector(val activity: NetworkChatActivity) : SlimInjector<CommonData> {
    override fun onInject(data: CommonData, injector: IViewInjector<out IViewInjector<*>>) {
        injector.text(R.id.item_chat_name, data.userName)
                .visibility(R.id.item_chat_master, if (data.master == "0") View.VISIBLE else View.INVISIBLE)
                .visibility(R.id.item_chat_level, if (data.priority == "0") View.VISIBLE else View.INVISIBLE)
                .with(R.id.item_chat_img, ImageInjectorAction(data))
                .clicked(R.id.item_chat, ItemClickListener(this, data))
    }
}
