/*
 * Builds everything one appId needs around a single OkHttpClient: configuration fetch, clock sync,
 * uploads and a metric log. Construction opens the Xlog instance and runs log migration
 * synchronously. It then starts configuration fetch and clock sync on the shared IO scope. The
 * record methods check a value against its Threshold, then either append a metric line through
 * recordMetric or log a failure message that is built lazily.
 */
package com.common.support.apm

import android.content.Context
import com.common.support.apm.configuration.ConfigurationManager
import com.common.support.apm.monitor.MonitorManager
import com.common.support.apm.nlog.NLog
import com.common.support.apm.otlp.biz.Threshold
import com.common.support.apm.sailfishhttp.cookie.TokenManager
import com.common.support.apm.sync.SyncModel
import com.common.support.apm.uploader.UploadService
import com.common.support.apm.xlog.FileLogConfig
import com.common.support.apm.xlog.Xlog
import com.common.support.apm.xlog.XlogType
import com.common.support.apm.xlog.migrate.XlogMigrateManager
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

class SailfishEngine(context: Context, val engineConfig: SailfishEngineConfig) {

    /**
     * A new random id per engine, so two appIds in one process get different ids.
     */
    val sessionId: String = UUID.randomUUID().toString()

    // The one client of this engine, shared by its server calls.
    private val httpClient = OkHttpClient.Builder().apply {
        // Optional; with no interceptor the client keeps OkHttp's defaults.
        engineConfig.firebreakInterceptor?.let { addInterceptor(it) }
    }.build()

    val monitorManager = MonitorManager()

    val configurationManager = ConfigurationManager(engineConfig, httpClient)

    val tokenManager = TokenManager()

    val uploadService = UploadService(engineConfig, httpClient)

    private val syncModel = SyncModel(engineConfig, httpClient)

    private val xlog = Xlog()

    init {
        val sailfishDir = File(context.filesDir, "sailfish")
        // Registers the appId as the Xlog prefix under filesDir/sailfish/xlog, with the minimum
        // level chosen by env.
        xlog.open2(
            File(sailfishDir, "xlog").absolutePath,
            engineConfig.appId,
            NLog.xlogLevel(engineConfig.env()),
            Xlog.MAX_FILE_SIZE,
            Xlog.MAX_ALIVE_TIME
        )
        // Migration gets its own new Xlog and a FileLogConfig rooted at the sailfish dir, not the
        // instance opened above.
        XlogMigrateManager.init(
            engineConfig.appId,
            engineConfig,
            engineConfig.env(),
            Xlog(),
            FileLogConfig(sailfishDir.absolutePath, engineConfig.appId)
        )
        XlogMigrateManager.migrate()
        // Both calls block an IO thread in order. Clock sync starts only after the configuration
        // call ends, and it runs even if that call failed, because each failure is caught and only
        // logged.
        Sailfish.sailfishScope.launch {
            runCatching { configurationManager.fetchConfiguration() }
                .onFailure { engineConfig.logE(throwable = it) { "fetch configuration failed" } }
            runCatching { syncModel.sync(ClockInfoHandler) }
                .onFailure { engineConfig.logE(throwable = it) { "clock sync failed" } }
        }
    }

    fun recordApiRequestMetric(value: Int, urlPath: String, threshold: Threshold<Int>) {
        recordMetric(
            threshold.isValid(value),
            "api_request $value $urlPath",
            ApiRequestMetricFailureMessage(value, urlPath, threshold)
        )
    }

    fun recordAppLaunchMetric(value: Int, threshold: Threshold<Int>) {
        recordMetric(
            threshold.isValid(value),
            "app_launch $value",
            AppLaunchMetricFailureMessage(value, threshold)
        )
    }

    fun recordPageLaunchMetric(value: Int, pageName: String, threshold: Threshold<Int>) {
        recordMetric(
            threshold.isValid(value),
            "page_launch $value $pageName",
            PageLaunchMetricFailureMessage(value, pageName, threshold)
        )
    }

    fun recordRoomMetric(value: Double, threshold: Threshold<Double>) {
        recordMetric(
            threshold.isValid(value),
            "room $value",
            RoomMetricFailureMessage(value, threshold)
        )
    }

    fun recordSocketMetric(value: Int, threshold: Threshold<Int>) {
        recordMetric(
            threshold.isValid(value),
            "socket $value",
            SocketMetricFailureMessage(value, threshold)
        )
    }

    /**
     * Threshold bounds are inclusive. With Threshold(0, 100), value 100 writes the line at
     * LEVEL_INFO, which passes both NLog levels. Value 101 writes nothing and hands the message
     * lambda to logE, which builds the text only if it invokes it.
     */
    private fun recordMetric(isValid: Boolean, line: String, failureMessage: () -> String) {
        if (!isValid) {
            engineConfig.logE(msg = failureMessage)
            return
        }
        xlog.write(engineConfig.appId, Xlog.LEVEL_INFO, XlogType.Metric, line)
    }
}
