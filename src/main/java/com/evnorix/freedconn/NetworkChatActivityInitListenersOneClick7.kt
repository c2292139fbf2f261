/*
 * Shows an action sheet while the chat_dialog overlay is hidden; tapping its item shares a web
 * link card to WeChat through the Umeng share SDK.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.FrameLayout
import com.flyco.dialog.widget.ActionSheetDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.functions.Consumer

/**
 *  desc: 分享
 */
 class NetworkChatActivityInitListenersOneClick7<T : Any>(
    private val clickedView: View, private val activity: NetworkChatActivity
) : Consumer<T> {
    override fun accept(t: T) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            // Built with one string entry and the title bar hidden.
            val dialog = ActionSheetDialog(
                activity,
                arrayOf(activity.getString(R.string.network_chat_share)),
                null
            ).isTitleShow(false)
            dialog.lvBgColor(activity.resources.getColor(R.color.white))
            dialog.cornerRadius(15F)
            dialog.itemTextColor(activity.resources.getColor(R.color.black))
            dialog.itemHeight(50F)
            dialog.itemTextSize(18F)
            dialog.cancelText(activity.resources.getColor(R.color.blue_light))
            dialog.cancelTextSize(18F)
            dialog.layoutAnimation(null)
            dialog.show()
            // The listener ignores position, so any item tap dismisses the sheet and shares. With
            // a single entry, that is always the share item.
            dialog.setOnOperItemClickL { parent, view, position, id ->
                dialog.dismiss()
                val share = ShareAction(activity.baseContext)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withText(activity.getString(R.string.app_name))
                // The card uses the app name as its title, a description built from
                // activity.clusterName and ic_logo as its thumbnail. withText also attaches the
                // app name as plain text.
                val umWeb = UMWeb("https://download.example/app")
                umWeb.title = activity.getString(R.string.app_name)
                umWeb.description = "为你分享群聊 ${activity.clusterName}"
                umWeb.setThumb(UMImage(activity.baseContext, R.mipmap.ic_logo))
                share.withMedia(umWeb)
                    .share()
            }
        }
    }

}
