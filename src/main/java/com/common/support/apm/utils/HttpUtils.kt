@file:JvmName("HttpUtils")

package com.common.support.apm.utils

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * The server's JSON answer; null when it answers an HTTP error or no body.
 */
internal fun OkHttpClient.requestJson(request: Request): JSONObject? {
    newCall(request).execute().use { response ->
        val body = response.body?.string()
        if (!response.isSuccessful || body.isNullOrEmpty()) {
            return null
        }
        return JSONObject(body)
    }
}
