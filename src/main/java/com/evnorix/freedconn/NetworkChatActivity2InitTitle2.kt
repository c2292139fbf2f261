/*
 * Sets up the nine-grid image adapter so that each cell loads its image from a URL.
 */
package com.evnorix.freedconn

import com.evnorix.base.setImageURL
import com.evnorix.utils._LQRNineGridImageViewAdapter

internal object NetworkChatActivity2InitTitle2 : (_LQRNineGridImageViewAdapter<out Any>) -> Unit{
    override fun invoke(adapter: _LQRNineGridImageViewAdapter<out Any>): Unit{
        with(adapter) {
            // Each grid item must be a String URL; any other item type makes the cast throw.
            onDisplayImage { context, imageView, s ->
                imageView.setImageURL(s as String)
            }
        }
    }

 }
