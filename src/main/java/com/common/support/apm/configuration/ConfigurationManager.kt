/*
 * Fetches the server's JWT domain list for the engine's appId and holds the latest successful
 * result.
 */
package com.common.support.apm.configuration

import com.common.support.apm.SailfishEngineConfig
import com.common.support.apm.utils.requestJson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class ConfigurationManager(
    private val engineConfig: SailfishEngineConfig,
    private val client: OkHttpClient,
) {

    /**
     * Volatile because it is written on the IO coroutine and read from any thread; the list is
     * only ever replaced whole.
     */
    @Volatile
    private var jwtDomains: List<String> = emptyList()

    /**
     * Empty until the configuration has been fetched, and when the fetch fails.
     */
    fun getJwtDomainConfigData(): List<String> {
        return jwtDomains
    }

    internal fun fetchConfiguration() {
        val url = "${engineConfig.config.serverUrl}/configuration".toHttpUrl().newBuilder()
            .addQueryParameter("appId", engineConfig.appId)
            .build()
        // An HTTP error, an empty body or a missing jwtDomains leaves the previous list; network
        // and JSON errors throw to the caller.
        val json = client.requestJson(Request.Builder().url(url).build()) ?: return
        val domains = json.optJSONArray("jwtDomains") ?: return
        jwtDomains = List(domains.length()) { domains.getString(it) }
    }
}
