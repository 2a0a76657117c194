/*
 * open2 registers a prefix with its directory, minimum level and rotation limits, and write
 * appends lines to that prefix's current file. A new file starts when none is open, when the
 * current file has reached maxFileSize bytes, or when it was started maxAliveTime ms ago. Times
 * come from NtpTime, so they follow the last clock sync.
 */
package com.common.support.apm.xlog

import com.common.support.apm.ntp.NtpTime
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Line-based log files, one open instance per namePrefix.
 */
class Xlog {

    private class Instance(
        val logDir: String,
        val level: Int,
        val maxFileSize: Long,
        val maxAliveTime: Long,
    ) {
        /**
         * Null until the first accepted write; fileStartTime holds the NtpTime at which the file
         * was created.
         */
        var file: File? = null
        var fileStartTime = 0L
    }

    /**
     * Opening a prefix again replaces its Instance, so the next write starts a new file.
     */
    private val instances = ConcurrentHashMap<String, Instance>()

    fun open2(logDir: String, namePrefix: String, level: Int, maxFileSize: Long, maxAliveTime: Long) {
        File(logDir).mkdirs()
        instances[namePrefix] = Instance(logDir, level, maxFileSize, maxAliveTime)
    }

    fun write(namePrefix: String, level: Int, xlogType: XlogType, log: String) {
        val instance = instances[namePrefix] ?: return
        // Level and cache checks run before the lock, so dropped lines never take it.
        if (level < instance.level || !XlogCacheManager.canWrite(xlogType, instance.logDir, namePrefix)) {
            return
        }
        // Locks per prefix: writes for one prefix run one at a time, while different prefixes
        // proceed in parallel.
        synchronized(instance) {
            val now = NtpTime.currentTimeMillis()
            var file = instance.file
            // E.g. with MAX_FILE_SIZE, which is 102400, a file at exactly 102400 bytes is left and
            // the line goes to a new one.
            if (file == null || file.length() >= instance.maxFileSize ||
                now - instance.fileStartTime >= instance.maxAliveTime
            ) {
                file = File(instance.logDir, "${namePrefix}_$now.xlog")
                instance.file = file
                instance.fileStartTime = now
            }
            file.appendText("$now ${xlogType.value} $log\n")
        }
    }

    fun releaseXlogInstance(namePrefix: String) {
        instances.remove(namePrefix)
    }

    companion object {
        const val LEVEL_DEBUG = 1
        const val LEVEL_INFO = 2

        // Size and age limits of the SDK's own log instances.
        const val MAX_FILE_SIZE = 10 * 10 * 1024L
        /**
         * 900000 ms is 15 minutes.
         */
        const val MAX_ALIVE_TIME = 900000L
    }
}
