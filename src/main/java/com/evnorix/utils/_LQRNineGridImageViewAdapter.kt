/*
 * Lets a caller hand the nine-grid adapter's image-loading step in as a lambda instead of
 * subclassing.
 */
package com.evnorix.utils

import android.content.Context
import android.widget.ImageView
import com.lqr.ninegridimageview.LQRNineGridImageViewAdapter

/**
 * LQRNineGridImageViewAdapter whose display step is given as a block.
 */
class _LQRNineGridImageViewAdapter<T> : LQRNineGridImageViewAdapter<T>() {
    private var display: ((context: Context, imageView: ImageView, t: T) -> Unit)? = null

    fun onDisplayImage(listener: (context: Context, imageView: ImageView, t: T) -> Unit) {
        display = listener
    }

    /**
     * With no block set yet, the image view is left untouched.
     */
    override fun onDisplayImage(context: Context, imageView: ImageView, t: T) {
        display?.invoke(context, imageView, t)
    }
}
