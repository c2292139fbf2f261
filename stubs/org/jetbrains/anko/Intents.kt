// Stands in for Anko's startActivity (org.jetbrains.anko, anko-commons): starts activity T with
// the pairs as its intent's extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(createIntent(this, T::class.java, params))

@PublishedApi
internal fun createIntent(context: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        Intent(context, cls).apply {
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Short, Byte, Char and array values throw here, though Anko accepts them as extras.
            for ((key, value) in params) when (value) {
                null -> putExtra(key, null as Serializable?)
                is String -> putExtra(key, value)
                is CharSequence -> putExtra(key, value)
                is Int -> putExtra(key, value)
                is Long -> putExtra(key, value)
                is Boolean -> putExtra(key, value)
                is Float -> putExtra(key, value)
                is Double -> putExtra(key, value)
                is Bundle -> putExtra(key, value)
                is Parcelable -> putExtra(key, value)
                is Serializable -> putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
