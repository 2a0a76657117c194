/*
 * Decides whether an xlog write may go ahead, based on cached free space on the internal data and
 * external storage filesystems, and frees space by deleting old log files. start launches a
 * coroutine that refreshes both free-space figures and today's local midnight timestamp every five
 * minutes, and canWrite reads only those cached values. When the matching filesystem has 500 MB or
 * less free, canWrite refuses the write and launches a background sweep that deletes non-empty log
 * files with the given prefix last modified before midnight.
 */
package com.common.support.apm.xlog

import android.annotation.SuppressLint
import android.os.Build
import com.common.support.apm.Sailfish
import com.common.support.apm.utils.SDCardUtil
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object XlogCacheManager {
    /**
     * Checked and set under startLock, so repeated start calls keep a single refresh loop; later
     * coroutines return immediately.
     */
    private var isStart = false
    private val startLock = Object()
    private val deleteLock = Object()

    // 5 min
    private const val CHECK_GAP_MS = 1000 * 60 * 5L

    // 500 MB
    private const val MAX_AVAILABLE_SIZE = 1024 * 1024 * 500L
    /**
     * Set while a sweep runs, so refused writes arriving meanwhile return without launching
     * another sweep.
     */
    private var isDeleteFile = false
    /**
     * Bytes free as last measured; zero until the first refresh, which canWrite treats as unknown
     * and allows.
     */
    private var internalAvailableSize = 0L
    private var externalAvailableSize = 0L
    /**
     * Epoch millis of the latest local midnight; stays zero before the first refresh.
     */
    private var startOfDayTimestamp: Long = 0L

    fun start() {
        Sailfish.sailfishScope.launch {
            synchronized(startLock) {
                if (isStart) {
                    return@launch
                } else {
                    isStart = true
                }
            }
            // Refresh the cached storage info periodically
            while (isActive) {
                updateCacheInfo()
                delay(checkGap())
            }
        }
    }

    private fun updateCacheInfo() {
        getAvailableSize()
        getStartOfDayTimestamp()
    }

    private fun getAvailableSize() {
        internalAvailableSize =
            SDCardUtil.getFsAvailableSize(SDCardUtil.getDataDirectoryPath())
        externalAvailableSize =
            SDCardUtil.getFsAvailableSize(SDCardUtil.getSDCardPathByEnvironment())
    }

    @SuppressLint("NewApi")
    private fun getStartOfDayTimestamp() {
        var startOfDayMillis = 0L

        // If computing midnight throws, zero is stored, which makes canWrite allow writes and
        // makes the sweep return early.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val zoneId = ZoneId.systemDefault()
                val now = LocalDate.now(zoneId)
                val startOfDay = LocalDateTime.of(now, LocalTime.MIDNIGHT)
                startOfDayMillis = startOfDay.atZone(zoneId).toInstant().toEpochMilli()
            } else {
                // Before API 26, zeroes the time fields of a default-zone Calendar to reach local
                // midnight.
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)

                startOfDayMillis = calendar.timeInMillis
            }
        } catch (e: Throwable) {
        }

        startOfDayTimestamp = startOfDayMillis
    }

    internal fun canWrite(
        xlogType: XlogType,
        logPath: String,
        namePrefix: String
    ): Boolean {
        if (mustWrite(xlogType)) {
            return true
        }

        // Example: a path under the data directory with 300 MB free is not above 500 MB, so a
        // sweep is scheduled and false returned; with 600 MB free, true.
        val currentAvailableSize = getCurrentAvailableSize(logPath)
        if (currentAvailableSize == 0L) {
            return true
        }
        // startOfDayTimestamp has not been obtained yet.
        if (startOfDayTimestamp == 0L) {
            return true
        }

        if (currentAvailableSize > MAX_AVAILABLE_SIZE) {
            return true
        }

        // The sweep runs asynchronously, so this call refuses the write even if space is freed.
        deleteRedundant(logPath, namePrefix)

        return false
    }

    /**
     * These types are written regardless of free space.
     */
    private fun mustWrite(xlogType: XlogType): Boolean {
        return xlogType == XlogType.Net || xlogType == XlogType.Sec || xlogType == XlogType.SecTouch || xlogType == XlogType.Track
    }

    private fun getCurrentAvailableSize(logPath: String): Long {
        // Matched by substring with the data directory checked first; a path under neither returns
        // zero, which canWrite allows.
        if (logPath.contains(SDCardUtil.getDataDirectoryPath())) {
            return internalAvailableSize
        }

        if (logPath.contains(SDCardUtil.getSDCardPathByEnvironment())) {
            return externalAvailableSize
        }

        return 0L
    }

    private fun checkGap(): Long {
        return CHECK_GAP_MS
    }

    private fun deleteRedundant(logPath: String, namePrefix: String) {
        Sailfish.sailfishScope.launch {
            synchronized(deleteLock) {
                if (isDeleteFile) {
                    return@launch
                } else {
                    isDeleteFile = true
                }
            }

            // Refreshing first keeps the midnight cutoff current when the day has changed since
            // the last periodic refresh.
            updateCacheInfo()

            // Delete log files last modified before today
            deleteLogFilesByModifyTime(File(logPath), startOfDayTimestamp, namePrefix)

            isDeleteFile = false
        }
    }

    private fun deleteLogFilesByModifyTime(
        logs: File,
        startOfDayTimestamp: Long,
        namePrefix: String
    ) {
        // A non-positive value means midnight is unknown, so nothing is deleted.
        if(startOfDayTimestamp <= 0) {
            return
        }

        if(!BaseLogFileProvider.isLogsValid(logs)) {
            return
        }

        // Only direct children are examined; a null listing deletes nothing.
        logs.listFiles()?.forEach {
            if (it.isFile) {
                if (it.length() > 0L) {
                    if (BaseLogFileProvider.isLogFile(it, namePrefix)) {
                        if (XlogFileProvider.getLastModifiedTimeInMillis(
                                it
                            ) < startOfDayTimestamp
                        ) {
                            it.delete()
                        }
                    }
                }
            }
        }
    }
}
