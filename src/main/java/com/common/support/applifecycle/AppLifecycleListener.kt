/*
 * Six process lifecycle callbacks that listeners register through AppLifecycleManager.
 */
package com.common.support.applifecycle

interface AppLifecycleListener {
    fun onCreate()
    fun onForeground()
    fun onResume()
    fun onPause()
    fun onBackground()
    fun onDestroy()
}
