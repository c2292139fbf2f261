/*
 * Binds one member tile in the chat grid. Name, master badge and level badge come from the
 * CommonData fields. The image is a fixed icon for imgFlag "0" or "1"; for any other value it is a
 * remote avatar, grayed out when the member is offline. Tapping a fixed-icon tile opens
 * NetworkHandleActivity, and tapping an avatar tile does nothing.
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

internal class NetworkChatActivity2InitTitleApplyLambda1 : SlimInjector<CommonData> {

    /**
     * The activity supplies the room name and member list that the click handler forwards.
     */
    private val activity :NetworkChatActivity ;
    constructor(activity: NetworkChatActivity) : super(){
        this.activity=activity
    }


    override fun onInject(data: CommonData, injector: IViewInjector<out IViewInjector<*>>) {

        // Both badges use "0" as the visible value: master "0" shows the master badge, and
        // priority "0" shows the level badge.
        injector
                .text(R.id.item_chat_name, data.userName)
                .visibility(R.id.item_chat_master, if (data.master == "0") View.VISIBLE else View.INVISIBLE)
                .visibility(R.id.item_chat_level, if (data.priority != "0") View.INVISIBLE else View.VISIBLE)
                .with<ImageView>(R.id.item_chat_img, IViewInjector.Action<ImageView> { view ->
                    view.clearColorFilter() // a recycled tile may still carry an offline member's gray
                    // Fixed-icon tiles get no color filter. They rely on the clear above, so they
                    // never stay gray from reuse.
                    when (data.imgFlag) {
                        "0" -> {
                            view.setImageResource(R.mipmap.icon26)
                        }
                        "1" -> {
                            view.setImageResource(R.mipmap.icon27)
                        }
                        else -> {
                            // The avatar URL is BaseHttp.baseImg with userHead appended, without
                            // adding a separator.
                            view.setImageURL(BaseHttp.baseImg + data.userHead)
                            //滤镜：是否在线  （isOnline）
                            var colorMatrix=  ColorMatrix();
                            // Saturation 1 keeps full color, and 0 turns the avatar grayscale for
                            // an offline member.
                            colorMatrix.setSaturation(if (data.isOnline) 1f else 0f)
                            view.colorFilter= ColorMatrixColorFilter(colorMatrix)
                        }
                    }

                })
                .clicked(R.id.item_chat, View.OnClickListener {
                    // imgFlag "0" maps to type "1" and "1" maps to type "2". Avatar tiles match
                    // neither branch, so tapping them does nothing.
                    when (data.imgFlag) {
                        "0" -> {
                            activity.startActivity<NetworkHandleActivity>("type" to "1","roomId" to activity.roomName,"list" to activity.list)
                        }
                        "1" -> {
                            activity.startActivity<NetworkHandleActivity>("type" to "2","roomId" to activity.roomName,"list" to activity.list)
                        }
                    }

                })
    }

}
