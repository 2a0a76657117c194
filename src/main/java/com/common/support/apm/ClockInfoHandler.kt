/*
 * Callback that passes each received clock info straight to NtpTime for handling.
 */
package com.common.support.apm

import com.common.support.apm.ntp.NtpTime
import com.common.support.apm.sync.SyncModel

object ClockInfoHandler : (SyncModel.ClockInfo) -> Unit {
    override fun invoke(clockInfo: SyncModel.ClockInfo) {
        NtpTime.handleNtpTimeInfo(clockInfo)
    }
}
