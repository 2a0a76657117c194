/*
 * Test helpers: a config aimed at a MockWebServer or a fixed fallback URL, a server that answers
 * the SDK endpoints by path, and a polling wait.
 */
package com.common.support.apm

import com.common.support.apm.base.DefaultHostType
import com.common.support.apm.base.Env
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The trailing slash of server.url("/") is removed so that SDK paths such as /configuration join
 * without a double slash.
 */
fun testEngineConfig(
    appId: String,
    server: MockWebServer? = null,
    env: Env = Env.pro,
    sdkLoggable: Boolean = false,
) = SailfishEngineConfig(
    appId = appId,
    config = SailfishConfiguration(env, server?.url("/")?.toString()?.removeSuffix("/") ?: "http://127.0.0.1:9"),
    appServiceName = "test",
    defaultHostType = DefaultHostType.DEFAULT,
    sdkLoggable = sdkLoggable,
)

/**
 * Stands in for the SDK's server: configuration, clock and uploads.
 */
fun testServer(jwtDomains: String = "[]", serverTime: () -> Long = System::currentTimeMillis) =
    MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // jwtDomains is inserted as raw JSON text, and serverTime is called anew for each
            // /time request; any other path gets an upload success.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                when (request.requestUrl!!.encodedPath) {
                    "/configuration" -> """{"jwtDomains":$jwtDomains}"""
                    "/time" -> """{"serverTime":${serverTime()}}"""
                    else -> """{"success":true,"message":"ok"}"""
                }
            )
        }
    }

fun waitUntil(timeoutMs: Long = 5_000, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // Checks every 50 ms; the last check can come up to one sleep after timeoutMs.
        if (System.currentTimeMillis() > deadline) return false
        Thread.sleep(50)
    }
    return true
}
