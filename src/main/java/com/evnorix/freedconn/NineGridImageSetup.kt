/*
 * Configures a nine-grid adapter so every image is displayed through NineGridImageLoader.
 */
package com.evnorix.freedconn

import com.evnorix.utils._LQRNineGridImageViewAdapter

object NineGridImageSetup : (_LQRNineGridImageViewAdapter<out Any>) -> Unit {

    override fun invoke(adapter: _LQRNineGridImageViewAdapter<out Any>) {
        adapter.onDisplayImage(NineGridImageLoader)
    }
}
