/*
 * Feeds process lifecycle events straight into the ProcessLifecycleOwner registry. It checks that
 * AppLifecycleManager turns ON_CREATE through ON_STOP into onCreate, onForeground, onResume,
 * onPause and onBackground, in that order.
 */
package com.common.support.applifecycle

import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLifecycleManagerTest {

    @Test
    fun listenerGetsEachProcessEventOnceUntilRemoved() {
        val events = mutableListOf<String>()
        val listener = object : AppLifecycleListener {
            override fun onCreate() { events += "create" }
            override fun onForeground() { events += "foreground" }
            override fun onResume() { events += "resume" }
            override fun onPause() { events += "pause" }
            override fun onBackground() { events += "background" }
            override fun onDestroy() { events += "destroy" }
        }
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        AppLifecycleManager.addAppLifecycleListener(listener)
        // Adding the same listener twice must still yield one callback per event.
        AppLifecycleManager.addAppLifecycleListener(listener)

        listOf(Event.ON_CREATE, Event.ON_START, Event.ON_RESUME, Event.ON_PAUSE, Event.ON_STOP)
            .forEach { registry.handleLifecycleEvent(it) }
        AppLifecycleManager.removeAppLifecycleListener(listener)
        // After removal, these events must no longer reach the listener, so the list ends with
        // background.
        registry.handleLifecycleEvent(Event.ON_START)
        registry.handleLifecycleEvent(Event.ON_DESTROY)

        assertEquals(listOf("create", "foreground", "resume", "pause", "background"), events)
    }
}
