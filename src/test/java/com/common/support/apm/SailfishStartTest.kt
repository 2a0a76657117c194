/*
 * Checks that Sailfish keeps one engine per appId, that the top-level lookup functions return that
 * engine's members, and that unknown appIds throw.
 */
package com.common.support.apm

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SailfishStartTest {

    @Test
    fun initStartsOneEnginePerAppIdAndLooksItUp() {
        val context = RuntimeEnvironment.getApplication()
        val config = testEngineConfig("app-a")
        val engine = Sailfish.init(context, config)

        // A repeat init for app-a returns the first engine, which still holds the first config.
        assertSame(engine, Sailfish.init(context, testEngineConfig("app-a")))
        assertSame(engine, Sailfish("app-a"))
        assertSame(config, sailfishConfig("app-a"))
        assertSame(engine.monitorManager, MonitorManager("app-a"))
        assertSame(engine.configurationManager, ConfigurationManager("app-a"))
        assertSame(engine.tokenManager, TokenManager("app-a"))
        assertSame(engine.uploadService, UploadService("app-a"))
        assertEquals(engine.sessionId, getSessionId("app-a"))
        // contextRef holds the application context, which here is the same object.
        assertSame(context, Sailfish.contextRef.get())

        val other = Sailfish.init(context, testEngineConfig("app-b"))
        // Each engine draws its own random session id.
        assertNotEquals(engine.sessionId, other.sessionId)

        // An appId never passed to init throws, and the message names it.
        val error = assertThrows(IllegalStateException::class.java) { Sailfish("never-started") }
        assertTrue(error.message!!.contains("never-started"))
    }
}
