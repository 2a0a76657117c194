/*
 * Checks that starting an engine moves NtpTime to a test server clock that runs one hour ahead.
 */
package com.common.support.apm

import com.common.support.apm.ntp.NtpTime
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClockSyncTest {

    @Test
    fun ntpTimeFollowsTheServerClock() {
        val hour = 3_600_000L
        val server = testServer(serverTime = { System.currentTimeMillis() + hour })
        Sailfish.init(RuntimeEnvironment.getApplication(), testEngineConfig("clock", server))

        // Polls because the sync runs on an IO coroutine; the 1 s slack covers the round trip.
        assertTrue(waitUntil { Math.abs(NtpTime.currentTimeMillis() - System.currentTimeMillis() - hour) < 1_000 })
    }
}
