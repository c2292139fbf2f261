package com.evnorix.utils

import com.lqr.ninegridimageview.LQRNineGridImageView
import com.lqr.ninegridimageview.LQRNineGridImageViewAdapter

/**
 * init configures a fresh adapter before it is handed to the view.
 */
fun <T> LQRNineGridImageView<T>.setAdapter(init: _LQRNineGridImageViewAdapter<T>.() -> Unit) =
        setAdapter(_LQRNineGridImageViewAdapter<T>().also { init(it) } as LQRNineGridImageViewAdapter<T>)
