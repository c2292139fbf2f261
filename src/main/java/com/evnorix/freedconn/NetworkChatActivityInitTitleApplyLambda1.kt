/*
 * Binds one member tile in the chat grid: the name, the master and level badges, and an image that
 * is either a fixed icon or the member's avatar. imgFlag chooses both the image and the tap
 * action, so the two when blocks must stay in step.
 */
package com.evnorix.freedconn

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.widget.ImageView
import com.evnorix.base.setImageURL
import com.evnorix.model.CommonData
import com.evnorix.share.BaseHttp
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.jetbrains.anko.startActivity

class NetworkChatActivityInitTitleApplyLambda1<T : Any>(private val activity: NetworkChatActivity)
    : SlimInjector<T> {
    override fun onInject(data: T, injector: IViewInjector<IViewInjector<*>>) {
        // Items must be CommonData; any other type throws ClassCastException here.
        var data = data as CommonData
        // Each badge shows only when master or priority equals "0". Any other value hides it as
        // INVISIBLE, so the row keeps its space.
        injector
            .text(R.id.item_chat_name, data.userName)
            .visibility(R.id.item_chat_master, if (data.master == "0") View.VISIBLE else View.INVISIBLE)
            .visibility(
                R.id.item_chat_level,
                if (data.priority == "0") View.VISIBLE else View.INVISIBLE
            )
            .with<ImageView>(R.id.item_chat_img) { imageView ->
                imageView.clearColorFilter() // a recycled tile may still carry an offline member's gray
                when (data.imgFlag) {
                    "0" -> imageView.setImageResource(R.mipmap.icon26)
                    "1" -> imageView.setImageResource(R.mipmap.icon27)
                    else -> {
                        imageView.setImageURL(BaseHttp.baseImg + data.userHead)
                        // offline members are shown in grayscale
                        val cm = ColorMatrix()
                        // Saturation 1 keeps the original colours and 0 gives grayscale. Online
                        // avatars therefore still get a filter, but it leaves them unchanged.
                        cm.setSaturation(if (data.isOnline) 1F else 0F)
                        imageView.colorFilter = ColorMatrixColorFilter(cm)
                    }
                }
            }
            .clicked(R.id.item_chat) {
                // imgFlag "0" opens NetworkHandleActivity with type "1", and "1" opens it with
                // type "2". Avatar tiles do nothing on tap.
                when (data.imgFlag) {
                    "0" -> activity.startActivity<NetworkHandleActivity>(
                        "type" to "1",
                        "roomId" to activity.roomName,
                        "list" to activity.list
                    )
                    "1" -> activity.startActivity<NetworkHandleActivity>(
                        "type" to "2",
                        "roomId" to activity.roomName,
                        "list" to activity.list
                    )
                    else -> {
                    }
                }
            }
    }
}
