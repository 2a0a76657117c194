/*
 * Fetches the server time from /time and hands it to a callback, together with device times taken
 * around the call.
 */
package com.common.support.apm.sync

import com.common.support.apm.SailfishEngineConfig
import com.common.support.apm.utils.requestJson
import okhttp3.OkHttpClient
import okhttp3.Request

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
        /**
         * Taken before the blocking call, so the round trip lies between requestTime and
         * responseTime.
         */
        val requestTime = System.currentTimeMillis()
        /**
         * No callback on an HTTP error or an empty body; getLong throws if serverTime is absent.
         */
        val json = client.requestJson(request) ?: return
        callback(ClockInfo(requestTime, json.getLong("serverTime"), System.currentTimeMillis()))
    }
}
