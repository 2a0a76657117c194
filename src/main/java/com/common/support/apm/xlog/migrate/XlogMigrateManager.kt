/*
 * Keeps a second log directory (xlog_v2 plus an env suffix) and its cache directory. On migrate()
 * it opens an Xlog instance writing into that directory and passes its files to
 * XlogMigrateUploader. Once every file has uploaded, it releases the instance and deletes both
 * directories. init must run before migrate or the helper methods, because they read lateinit
 * fields that only init assigns. Both init and migrate act at most once per process, guarded by
 * atomic flags checked inside @Synchronized methods.
 */
package com.common.support.apm.xlog.migrate

import com.common.support.apm.Sailfish
import com.common.support.apm.base.Env
import com.common.support.apm.base.SdkLogger
import com.common.support.apm.nlog.NLog
import com.common.support.apm.utils.deleteFile
import com.common.support.apm.xlog.FileLogConfig
import com.common.support.apm.xlog.Xlog
import com.common.support.apm.xlog.XlogFileProvider
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/**
 * 负责本地历史日志迁移工作
 * */
internal object XlogMigrateManager {

    private const val LOG_DIR_NAME_V2 = "xlog_v2"

    // 新日志路径的缓存路径后缀
    private const val LOG_CACHE_DIR_SUFFIX_V2 = "_cache"

    // dev 环境日志文件夹后缀
    private const val ENV_SUFFIX_DEV = "_dev"

    // fat 环境日志文件夹后缀
    private const val ENV_SUFFIX_FAT = "_fat"

    /**
     * Read and set only inside the synchronized init, so a later init call keeps the first
     * configuration.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * Set to true when migration starts and never cleared in this object, so a migration whose
     * upload failed is not retried by a later migrate call.
     */
    private val isMigrating = AtomicBoolean(false)

    /**
     * Stays pro until init replaces it; it selects both the directory suffix and the Xlog level.
     */
    private var env = Env.pro

    private var namePrefix = ""

    internal lateinit var logDirV2: File

    internal lateinit var logCacheDirV2: File

    private lateinit var xlog: Xlog

    internal lateinit var sdkLogger: SdkLogger

    internal lateinit var fileProvider: XlogFileProvider

    internal lateinit var migrateUploader: XlogMigrateUploader

    @Synchronized
    fun init(
        appId: String,
        sdkLogger: SdkLogger,
        env: Env,
        xlog: Xlog,
        fileLogConfig: FileLogConfig
    ) {
        if (isInitialized.get()) return
        this.sdkLogger = sdkLogger
        this.env = env
        this.xlog = xlog
        namePrefix = fileLogConfig.namePrefix
        // For example, logDir "/data/logs" with Env.dev gives "/data/logs/xlog_v2_dev".
        logDirV2 = File(
            parentLogDir(
                env = env,
                logDirInConfig = fileLogConfig.logDir,
                logDirName = LOG_DIR_NAME_V2
            )
        )
        // The cache path takes no env suffix: "/data/logs" resolves to the absolute
        // "/data/logs/xlog_v2_cache" whatever the env, so on dev or fat it is not the log
        // directory plus "_cache".
        logCacheDirV2 = File(
            logCacheDir(
                logDirInConfig = fileLogConfig.logDir,
                logDirName = LOG_DIR_NAME_V2,
                logCacheDirSuffix = LOG_CACHE_DIR_SUFFIX_V2
            )
        )
        fileProvider = XlogFileProvider(
            logDir = logDirV2,
            logCacheDirPath = logCacheDirV2.absolutePath,
            namePrefix = fileLogConfig.namePrefix
        )
        migrateUploader = XlogMigrateUploader(
            appId = appId,
            sdkLogger = this.sdkLogger,
            fileProvider = fileProvider
        )
        this.sdkLogger.logD { "XlogMigrateManager init" }
        // Set only after every lateinit field is assigned.
        isInitialized.set(true)
    }

    /**
     * 1. 调用使用新日志路径的 Xlog 打印日志的实例
     * 2. 将新日志路径的日志上传
     * 3. 删除原始版本打开 SDK 时的日志和缓存路径
     * */
    @Synchronized
    fun migrate() {
        // The check and the set both run under @Synchronized, so two concurrent callers cannot
        // both launch a migration.
        if (isMigrating.get()) return
        sdkLogger.logD { "XlogMigrateManager migrate" }
        isMigrating.set(true)
        // Runs on the Sailfish scope, so migrate returns before Xlog is opened.
        Sailfish.sailfishScope.launch {
            migrateLogs()
        }
    }

    private fun migrateLogs() {
        createXlogInstance()
        // The file list is taken right after opening. The callback runs only if every upload
        // succeeded; otherwise the instance stays open and the files stay on disk.
        migrateUploader.upload(fileProvider.getLogFiles()) {
            releaseXlogInstance()
            deleteLogAndCache(logDirV2, logCacheDirV2)
        }
    }

    internal fun createXlogInstance() {
        xlog.open2(
            logDirV2.absolutePath,
            namePrefix,
            NLog.xlogLevel(env),
            Xlog.MAX_FILE_SIZE,
            Xlog.MAX_ALIVE_TIME
        )
    }

    internal fun releaseXlogInstance() {
        xlog.releaseXlogInstance(namePrefix)
    }

    internal fun deleteLogAndCache(logDir: File, logCacheDir: File) {
        // Any exception from deleteFile is swallowed, and a failure on the log directory skips
        // deleting the cache directory.
        runCatching {
            deleteFile(logDir)
            deleteFile(logCacheDir)
        }
    }

    private fun parentLogDir(env: Env, logDirInConfig: String, logDirName: String): String {
        // Adds a separator only when one is missing, so "/a/" and "/a" both give "/a/xlog_v2".
        val dir = if (logDirInConfig.endsWith(File.separator)) {
            logDirInConfig.plus(logDirName)
        } else {
            logDirInConfig.plus(File.separator).plus(logDirName)
        }
        return dir.plus(envSuffix(env))
    }

    private fun logCacheDir(
        logDirInConfig: String,
        logDirName: String,
        logCacheDirSuffix: String
    ): String {
        val logDir = if (logDirInConfig.endsWith(File.separator)) {
            logDirInConfig.plus(logDirName)
        } else {
            logDirInConfig.plus(File.separator).plus(logDirName)
        }
        return File(logDir).absolutePath.plus(logCacheDirSuffix)
    }

    /**
     * Env.pro and any other env not listed get no suffix.
     */
    private fun envSuffix(env: Env) = when (env) {
        Env.dev -> ENV_SUFFIX_DEV
        Env.fat -> ENV_SUFFIX_FAT
        else -> ""
    }
}
