/*
 * Fills a member row's avatar ImageView from CommonData. It shows either a fixed icon chosen by
 * imgFlag or a remote head image, which is grayed out when the member is offline.
 */
package com.evnorix.freedconn

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.widget.ImageView
import com.evnorix.base.setImageURL
import com.evnorix.model.CommonData
import com.evnorix.share.BaseHttp
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class ImageInjectorAction<V : View>(private val data: CommonData) : IViewInjector.Action<V> {

    override fun action(view: V) {
        val v = view as ImageView
        v.clearColorFilter() // a recycled view may still carry an offline member's gray
        // Flag "0" and flag "1" each get a fixed icon with no filter. Any other flag loads
        // BaseHttp.baseImg plus userHead as an image URL.
        when (data.imgFlag) {
            "0" -> v.setImageResource(R.mipmap.icon26)
            "1" -> v.setImageResource(R.mipmap.icon27)
            else -> {
                v.setImageURL(BaseHttp.baseImg + data.userHead)
                val cm = ColorMatrix()
                // A saturation of 1 keeps full colour. A saturation of 0 gives grayscale, so
                // offline members look gray.
                cm.setSaturation((if (data.isOnline) 1 else 0).toFloat())
                v.colorFilter = ColorMatrixColorFilter(cm)
            }
        }
    }
}
