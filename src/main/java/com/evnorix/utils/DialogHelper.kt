/*
 * Keeps at most one loading dialog, held in a single shared field.
 */
package com.evnorix.utils

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context

/**
 * 功能: 加载对话框, one at a time: showing another replaces the one showing.
 */
object DialogHelper {
    private var dialog: Dialog? = null

    @Suppress("DEPRECATION")
    fun showDialog(context: Context, text: String) {
        // Closes the previous dialog first. Overwriting the field would otherwise leave it on
        // screen with nothing able to dismiss it.
        dismissDialog()
        dialog = ProgressDialog(context).apply {
            setMessage(text)
            setCancelable(false)
            show()
        }
    }

    /**
     * Does nothing when no dialog shows, or when its window is already gone.
     */
    fun dismissDialog() {
        dialog?.takeIf { it.isShowing }?.let { runCatching { it.dismiss() } }
        dialog = null
    }
}
