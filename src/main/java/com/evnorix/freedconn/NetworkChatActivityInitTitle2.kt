/*
 * Each read returns a new lambda that makes the nine-grid adapter load every URL via setImageURL,
 * casting each URL to String.
 */
package com.evnorix.freedconn

import com.evnorix.base.setImageURL
import com.evnorix.utils._LQRNineGridImageViewAdapter

val NetworkChatActivityInitTitle2
    get() = { adapter: _LQRNineGridImageViewAdapter<*> ->
        adapter.onDisplayImage { context, imageView, url ->
            imageView.setImageURL(url as String)
        }
        Unit
    }
