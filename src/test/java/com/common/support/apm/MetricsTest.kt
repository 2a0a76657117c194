/*
 * Calls each record method with one in-range and one out-of-range value. It then checks the lines
 * in the engine's xlog files and the failure messages under the Sailfish log tag.
 */
package com.common.support.apm

import com.common.support.apm.otlp.biz.Threshold
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MetricsTest {

    @Test
    fun validMetricsAreLoggedAndInvalidOnesReported() {
        val context = RuntimeEnvironment.getApplication()
        // sdkLoggable is on so that logE failure messages reach ShadowLog.
        val engine = Sailfish.init(context, testEngineConfig("metrics", sdkLoggable = true))
        // 100 and 0 below sit on the bounds and pass; 101 and -1, just outside them, fail.
        val ints = Threshold(0, 100)
        val doubles = Threshold(0.0, 1.0)

        engine.recordApiRequestMetric(100, "/api/user", ints)
        engine.recordAppLaunchMetric(0, ints)
        engine.recordPageLaunchMetric(50, "HomePage", ints)
        engine.recordRoomMetric(0.5, doubles)
        engine.recordSocketMetric(7, ints)
        engine.recordApiRequestMetric(101, "/api/user", ints)
        engine.recordAppLaunchMetric(-1, ints)
        engine.recordPageLaunchMetric(200, "HomePage", ints)
        engine.recordRoomMetric(1.5, doubles)
        engine.recordSocketMetric(-7, ints)

        // Each record call writes synchronously, so the files can be read at once without waiting.
        val lines = File(context.filesDir, "sailfish/xlog").listFiles()!!.flatMap { it.readLines() }
        // substringAfter(' ') drops the leading timestamp of each line, leaving the type value and
        // the metric text.
        assertEquals(
            listOf("7 api_request 100 /api/user", "7 app_launch 0", "7 page_launch 50 HomePage", "7 room 0.5", "7 socket 7"),
            lines.map { it.substringAfter(' ') }
        )
        val errors = ShadowLog.getLogsForTag("Sailfish").filter { it.msg.contains("failed") }.map { it.msg }
        // Threshold is a data class, so its toString gives the min=..., max=... text, with 0.0 for
        // the Double bounds.
        assertEquals(
            listOf(
                "recordApiRequestMetric() failed, because params value: 101, urlPath: /api/user, threshold:Threshold(min=0, max=100), is invalid!",
                "recordAppLaunchMetric() failed, because params value: -1, threshold:Threshold(min=0, max=100), is invalid!",
                "recordPageLaunchMetric() failed, because params value: 200, pageName:HomePage, threshold:Threshold(min=0, max=100), is invalid!",
                "recordRoomMetric() failed, because params value: 1.5, threshold:Threshold(min=0.0, max=1.0), is invalid!",
                "recordSocketMetric() failed, because params value: -7, threshold:Threshold(min=0, max=100), is invalid!",
            ),
            errors
        )
    }
}
