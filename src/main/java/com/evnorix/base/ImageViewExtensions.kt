/*
 * Downloads an image on a daemon thread and hands the decoded bitmap to the main looper. The
 * shared WeakHashMap keeps the latest url per view, so a slower earlier download is dropped when
 * it finally arrives.
 */
package com.evnorix.base

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap
import kotlin.concurrent.thread

/**
 * The url each view was last given, read and written on the main thread only.
 */
private val requested = WeakHashMap<ImageView, String>()

/**
 * Loads the image at url off the main thread and shows it. A failed load leaves the image as it
 * is, and so does one overtaken by a later call on the same view (a reused grid cell).
 */
fun ImageView.setImageURL(url: String) {
    // This is written before the thread starts, so a later call on the same view replaces the url
    // that this download is compared against.
    requested[this] = url
    thread(isDaemon = true) {
        val bitmap = runCatching {
            (URL(url).openConnection() as HttpURLConnection).run {
                connectTimeout = 10_000
                readTimeout = 10_000
                try {
                    inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    disconnect()
                }
            }
        }.getOrNull() ?: return@thread
        Handler(Looper.getMainLooper()).post {
            if (requested[this] == url) setImageBitmap(bitmap)
        }
    }
}
