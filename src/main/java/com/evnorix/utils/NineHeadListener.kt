/*
 * Builds a _LQRNineGridImageViewAdapter, applies the init block, then sets it as adapter.
 */
package com.evnorix.utils

import com.lqr.ninegridimageview.LQRNineGridImageView

fun <T> LQRNineGridImageView<T>.setAdapter(init: _LQRNineGridImageViewAdapter<T>.() -> Unit) =
        setAdapter(_LQRNineGridImageViewAdapter<T>().also { init(it) })
