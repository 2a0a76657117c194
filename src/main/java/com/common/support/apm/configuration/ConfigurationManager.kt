package com.common.support.apm.configuration

import com.common.support.apm.SailfishEngineConfig
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class ConfigurationManager(
    private val engineConfig: SailfishEngineConfig,
    private val client: OkHttpClient,
) {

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
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body?.string()
            if (!response.isSuccessful || body.isNullOrEmpty()) {
                return
            }
            val domains = JSONObject(body).optJSONArray("jwtDomains") ?: return
            jwtDomains = List(domains.length()) { domains.getString(it) }
        }
    }
}
