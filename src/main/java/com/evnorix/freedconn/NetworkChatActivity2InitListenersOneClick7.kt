/*
 * Shows a one-item action sheet for sharing, and only when the chat dialog overlay is not showing.
 * Picking the item dismisses the sheet and shares a web link to WeChat through UMeng's
 * ShareAction. The link is titled with the app name, its description includes clusterName, and its
 * thumbnail is the app logo.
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

class NetworkChatActivity2InitListenersOneClick7<T>(private val clickedView: View, private val activity: NetworkChatActivity) : Consumer<Any>
{

    override fun accept(v: Any) {
        if (!(activity.findViewById<FrameLayout>(R.id.chat_dialog).visibility == View.VISIBLE)) {
            //分享
            val mMenuView: ActionSheetDialog = ActionSheetDialog(activity, arrayOf(
                    activity.getString(R.string.network_chat_share)), null)
            mMenuView.isTitleShow(false)
                    .lvBgColor(activity.resources.getColor(R.color.white))//设置菜单列表背景颜色
                    .cornerRadius(15f)
                    .itemTextColor(activity.resources.getColor(R.color.black))
                    .itemHeight(50f)
                    .itemTextSize(18f)
                    .cancelText(activity.resources.getColor(R.color.blue_light))
                    .layoutAnimation(null)
                    .cancelTextSize(18f)
            // The item listener is attached after show(). This still works because the listener
            // runs only when the user taps an item.
            mMenuView.show();
            // The position is never checked, because the sheet has exactly one item.
            mMenuView.setOnOperItemClickL { parent, view, position, id ->
                run{
                    mMenuView.dismiss()
                    // baseContext is passed instead of the activity itself.
                    ShareAction(activity.baseContext).setPlatform(SHARE_MEDIA.WEIXIN).withText(activity.getString(R.string.app_name))
                            .withMedia(UMWeb("https://www.pgyer.com/YOUR_APP_ID").apply {
                                this.setTitle(activity.getString(R.string.app_name))
                                // If clusterName is null, Kotlin string concatenation inserts the
                                // text "null".
                                this.setDescription("为你分享群聊 " + (activity.clusterName))
                                this.setThumb(UMImage(activity.baseContext, R.mipmap.ic_logo))

                            }).share();
                }

            }

        }
    }


}
