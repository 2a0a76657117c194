/*
 * Adding or removing a listener both force the lazy observer, so the first call of either one
 * registers it.
 */
package com.common.support.applifecycle

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Public entry to the one AppLifecycleObserver, registered on the process lifecycle when first used.
 */
object AppLifecycleManager {

    /**
     * lazy is synchronized by default, so concurrent first calls still build one observer.
     */
    private val observer: AppLifecycleObserver by lazy {
        AppLifecycleObserver().also {
            val register = Runnable { ProcessLifecycleOwner.get().lifecycle.addObserver(it) }
            // Lifecycle observers must be added on the main thread. From other threads the add is
            // posted, so it happens after this call returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                register.run()
            } else {
                Handler(Looper.getMainLooper()).post(register)
            }
        }
    }

    fun addAppLifecycleListener(listener: AppLifecycleListener) {
        observer.addAppLifecycleListener(listener)
    }

    fun removeAppLifecycleListener(listener: AppLifecycleListener) {
        observer.removeAppLifecycleListener(listener)
    }
}
