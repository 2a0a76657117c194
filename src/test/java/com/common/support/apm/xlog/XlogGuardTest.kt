/*
 * Checks the Xlog guard on nearly full storage: once the cache manager stops allowing Log-type
 * writes for this directory and prefix, only the Net, Sec, SecTouch and Track messages reach a
 * file, a debug line and a write after release are dropped, and an older non-empty file with the
 * same prefix is deleted while the other files stay.
 */
package com.common.support.apm.xlog

import com.common.support.apm.Sailfish
import com.common.support.apm.base.Env
import com.common.support.apm.nlog.NLog
import com.common.support.apm.testEngineConfig
import com.common.support.apm.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class XlogGuardTest {

    @Test
    fun lowFreeSpaceKeepsOnlyMustWriteTypesAndDeletesOlderLogs() {
        val context = RuntimeEnvironment.getApplication()
        val storage = context.filesDir
        val dir = File(storage, "guard").apply { mkdirs() }
        // 400 KB free on the log's storage.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        // 100 free and available blocks of Robolectric's 4,096-byte block give 409,600 bytes,
        // against a total of 1,000,000 blocks.
        ShadowStatFs.registerStats(storage, 1_000_000, 100, 100)
        val yesterday = System.currentTimeMillis() - 86_400_000L
        val old = File(dir, "guard_1.xlog").apply { writeText("old\n"); setLastModified(yesterday) }
        val oldEmpty = File(dir, "guard_2.xlog").apply { createNewFile(); setLastModified(yesterday) }
        val otherPrefix = File(dir, "other_1.xlog").apply { writeText("other\n"); setLastModified(yesterday) }
        val today = File(dir, "guard_3.xlog").apply { writeText("today\n") }
        val kept = listOf(oldEmpty, otherPrefix, today)

        Sailfish.init(context, testEngineConfig("guard"))
        val xlog = Xlog().apply { open2(dir.path, "guard", NLog.xlogLevel(Env.pro), Xlog.MAX_FILE_SIZE, Xlog.MAX_ALIVE_TIME) }
        // Polled until the low-space state is in effect, so the writes below are all made under
        // it.
        assertTrue(waitUntil { !XlogCacheManager.canWrite(XlogType.Log, dir.path, "guard") })
        XlogType.values().forEach { xlog.write("guard", Xlog.LEVEL_INFO, it, it.name) }
        xlog.write("guard", Xlog.LEVEL_DEBUG, XlogType.Net, "below level")
        xlog.releaseXlogInstance("guard")
        xlog.write("guard", Xlog.LEVEL_INFO, XlogType.Net, "released")

        assertTrue(waitUntil { !old.exists() })
        assertTrue(kept.all { it.exists() })
        // Files in kept are skipped, so only lines written during this run are read.
        val written = dir.listFiles()!!.filter { it !in kept }.flatMap { it.readLines() }
        assertEquals(listOf("Net", "Sec", "SecTouch", "Track"), written.map { it.substringAfterLast(' ') })
    }
}
