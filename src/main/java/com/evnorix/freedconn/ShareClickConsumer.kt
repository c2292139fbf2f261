/*
 * On click, when no chat dialog is showing, shows a one-item action sheet. Choosing that item
 * shares a web card for the current cluster to WeChat through the share SDK.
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

class ShareClickConsumer<T>(private val clickedView: View, private val activity: NetworkChatActivity) : Consumer<Any> {

    override fun accept(t: Any?) {
        if (activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility != View.VISIBLE) {
            // The sheet holds a single entry, the share label, so it needs no per-item handling.
            val dialog = ActionSheetDialog(activity, arrayOf(activity.getString(R.string.network_chat_share)), null)
            dialog.isTitleShow(false)// 设置标题是否显示
                    .lvBgColor(activity.resources.getColor(R.color.white))
                    .cornerRadius(15f)
                    .itemTextColor(activity.resources.getColor(R.color.black))
                    .itemHeight(50f)
                    .itemTextSize(18f)
                    .cancelText(activity.resources.getColor(R.color.blue_light))
                    .cancelTextSize(18f)
                    .layoutAnimation(null)// 设置动画效果
            dialog.show()
            // The listener is attached after show() and ignores the tapped position, because the
            // only item is share. It dismisses the sheet before starting the share.
            dialog.setOnOperItemClickL { _, _, _, _ ->
                dialog.dismiss()
                // The card uses a fixed link and the app name as its title. Its description embeds
                // clusterName, and its thumbnail is the app logo.
                val web = UMWeb("https://www.pgyer.com/D11B")
                web.title = activity.getString(R.string.app_name)
                web.setDescription("为你分享群聊 ${activity.clusterName}")
                web.setThumb(UMImage(activity.baseContext, R.mipmap.ic_logo))
                // WeChat is the only target platform, and the app name is sent as the accompanying
                // text.
                ShareAction(activity.baseContext)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withText(activity.getString(R.string.app_name))
                        .withMedia(web)
                        .share()
            }
        }
    }

}
