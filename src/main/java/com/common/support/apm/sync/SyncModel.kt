package com.common.support.apm.sync

import com.common.support.apm.SailfishEngineConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Reads the server's clock; request and response times are taken on the device clock.
 */
class SyncModel(
    private val engineConfig: SailfishEngineConfig,
    private val client: OkHttpClient,
) {

    data class ClockInfo(
        val requestTime: Long,
        val serverTime: Long,
        val responseTime: Long,
    )

    fun sync(callback: (ClockInfo) -> Unit) {
        val request = Request.Builder().url("${engineConfig.config.serverUrl}/time").build()
        val requestTime = System.currentTimeMillis()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string()
            if (!response.isSuccessful || body.isNullOrEmpty()) {
                return
            }
            val serverTime = JSONObject(body).getLong("serverTime")
            callback(ClockInfo(requestTime, serverTime, System.currentTimeMillis()))
        }
    }
}
