/*
 * Checks the logging switch of SailfishEngineConfig, that env() reads the current config, and that
 * deleteSharedPreferences removes stored values.
 */
package com.common.support.apm

import android.util.Log
import com.common.support.apm.base.Env
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SailfishEngineConfigTest {

    @Test
    fun logsOnlyWhenSdkLoggable() {
        val error = IllegalStateException("boom")
        testEngineConfig("on", sdkLoggable = true).run {
            logD { "debug on" }
            logE(throwable = error) { "error on" }
        }
        // Set only if a message lambda runs, so it proves that disabled logging never builds the
        // message.
        var built = false
        testEngineConfig("off").run {
            logD { built = true; "debug off" }
            logE { built = true; "error off" }
        }

        val logs = ShadowLog.getLogsForTag("Sailfish").map { Triple(it.type, it.msg, it.throwable) }
        // Only the two entries of the loggable config appear, with the throwable attached to the
        // error one.
        assertEquals(listOf(Triple(Log.DEBUG, "debug on", null), Triple(Log.ERROR, "error on", error)), logs)
        assertFalse(built)
    }

    @Test
    fun envFollowsReassignedConfig() {
        val config = testEngineConfig("env", env = Env.dev)
        // config can be reassigned, and env() reads it at call time, so it returns fat, not dev.
        config.config = SailfishConfiguration(Env.fat, "http://127.0.0.1:9")
        assertEquals(Env.fat, config.env())
    }

    @Test
    fun deleteSharedPreferencesRemovesTheFile() {
        val context = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the entry exists before the delete.
        context.getSharedPreferences("to_delete", 0).edit().putString("key", "value").commit()

        assertTrue(deleteSharedPreferences(context, "to_delete"))
        assertFalse(context.getSharedPreferences("to_delete", 0).contains("key"))
    }
}
