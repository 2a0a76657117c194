/*
 * Relays process lifecycle events to registered AppLifecycleListeners, mapping onStart to
 * onForeground and onStop to onBackground. The other four events keep their names. Listeners are
 * held in a CopyOnWriteArrayList, so each dispatch iterates a snapshot. A listener added or
 * removed during dispatch does not disturb that loop and takes effect from the next event.
 */
package com.common.support.applifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.common.support.applifecycle.log.logD
import java.util.concurrent.CopyOnWriteArrayList

internal class AppLifecycleObserver : DefaultLifecycleObserver {

    private val lifecycleListeners: MutableList<AppLifecycleListener> = CopyOnWriteArrayList()

    internal fun addAppLifecycleListener(listener: AppLifecycleListener) {
        // A repeated registration is ignored, so each listener gets each event once.
        if (lifecycleListeners.contains(listener)) return
        lifecycleListeners.add(listener)
    }

    internal fun removeAppLifecycleListener(listener: AppLifecycleListener) {
        // Removing a listener that was never added does nothing.
        lifecycleListeners.remove(listener)
    }

    override fun onCreate(owner: LifecycleOwner) {
        logD { "App onCreate()" }
        lifecycleListeners.forEach {
            it.onCreate()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        logD { "App onForeground()" }
        // Listeners are called in registration order on the thread that delivers the lifecycle
        // event.
        lifecycleListeners.forEach {
            it.onForeground()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        logD { "App onResume()" }
        lifecycleListeners.forEach {
            it.onResume()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        logD { "App onPause()" }
        lifecycleListeners.forEach {
            it.onPause()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        logD { "App onBackground()" }
        lifecycleListeners.forEach {
            it.onBackground()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        logD { "App onDestroy()" }
        lifecycleListeners.forEach {
            it.onDestroy()
        }
    }
}
