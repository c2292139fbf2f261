/*
 * Loads a nine-grid cell by casting its data to a String URL. Non-string or null data throws.
 */
package com.evnorix.freedconn

import android.content.Context
import android.widget.ImageView
import com.evnorix.base.setImageURL

object NineGridImageLoader : (Context, ImageView, Any?) -> Unit {

    override fun invoke(context: Context, imageView: ImageView, data: Any?) {
        imageView.setImageURL(data as String)
    }
}
