/*
 * Reads and writes strings in the app's default preferences, where the test harness keeps the
 * signed-in accid and token.
 */
package com.evnorix.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 功能: 偏好设置 (the app's default SharedPreferences file)
 */
object PreferencesUtils {
    private fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * Falls back to defValue also where the platform call returns null.
     */
    fun getString(context: Context, key: String, defValue: String): String =
            preferences(context).getString(key, defValue) ?: defValue

    fun putString(context: Context, key: String, value: String) =
            preferences(context).edit().putString(key, value).apply()
}
