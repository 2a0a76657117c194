/*
 * Tests the move of logs left in the sailfish/xlog_v2 and xlog_v2_cache folders. With a validated
 * network, each file is sent to the mock server's upload path with its name, MD5 and text, and its
 * folder then disappears. Without validation, nothing is sent and the files stay. Both cases seed
 * the files and fake connectivity through startWithOldLogs, and they read the requests back
 * through uploads().
 */
package com.common.support.apm.xlog.migrate

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.common.support.apm.Sailfish
import com.common.support.apm.testEngineConfig
import com.common.support.apm.testServer
import com.common.support.apm.waitUntil
import java.io.File
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * XlogMigrateManager runs once per process, so each case is a class of its own (one JVM each).
 */
@RunWith(RobolectricTestRunner::class)
class XlogMigrateTest {

    @Test
    fun oldLogsReachTheServerThenTheirDirsAreDeleted() {
        val server = testServer()
        val files = startWithOldLogs(server, validated = true)

        assertTrue(waitUntil(45_000) { files.none { it.parentFile!!.exists() } })
        val uploads = server.uploads().map {
            listOf(it.requestUrl!!.queryParameter("name"), it.requestUrl!!.queryParameter("md5"), it.body.readUtf8())
        }
        // Sorted by file name because the test does not fix the order in which the two uploads
        // arrive.
        assertEquals(
            listOf(
                listOf("migrate_1.xlog", "8b04d5e3775d298e78455efc5ca404d5", "first"),
                listOf("migrate_2.xlog", "a9f0e61a137d86aa9db53465e0801612", "second"),
            ),
            uploads.sortedBy { it[0] }
        )
    }
}

@RunWith(RobolectricTestRunner::class)
class XlogMigrateOfflineTest {

    @Test
    fun withoutValidatedNetworkNothingIsSentAndLogsStay() {
        val server = testServer()
        val files = startWithOldLogs(server, validated = false)

        // A fixed wait is used here, since the absence of uploads cannot be polled for.
        Thread.sleep(35_000)
        assertEquals(0, server.uploads().size)
        assertTrue(files.all { it.exists() })
    }
}

/**
 * Network capabilities are set before Sailfish.init is called. Internet is always granted, and
 * validation only when asked, which is the one difference between the two cases.
 */
private fun startWithOldLogs(server: MockWebServer, validated: Boolean): List<File> {
    val context = RuntimeEnvironment.getApplication()
    val files = listOf("xlog_v2/migrate_1.xlog" to "first", "xlog_v2_cache/migrate_2.xlog" to "second")
        .map { (path, text) -> File(context.filesDir, "sailfish/$path").apply { parentFile!!.mkdirs(); writeText(text) } }
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    if (validated) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    Sailfish.init(context, testEngineConfig("migrate", server))
    return files
}

/**
 * takeRequest blocks until a request arrives, so exactly requestCount requests are taken. Requests
 * to any other path are dropped.
 */
private fun MockWebServer.uploads(): List<RecordedRequest> =
    List(requestCount) { takeRequest() }.filter { it.path!!.startsWith("/upload") }
