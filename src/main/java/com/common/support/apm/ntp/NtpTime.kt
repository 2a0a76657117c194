package com.common.support.apm.ntp

import com.common.support.apm.sync.SyncModel

/**
 * Server time, as the device clock plus the offset of the last clock sync.
 */
object NtpTime {

    @Volatile
    var offset = 0L
        private set

    fun handleNtpTimeInfo(clockInfo: SyncModel.ClockInfo) {
        offset = clockInfo.serverTime - (clockInfo.requestTime + clockInfo.responseTime) / 2
    }

    fun currentTimeMillis(): Long {
        return System.currentTimeMillis() + offset
    }
}
