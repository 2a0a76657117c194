/*
 * Debug logs under one fixed tag; the message lambda runs on every call.
 */
@file:JvmName("AppLifecycleLog")

package com.common.support.applifecycle.log

import android.util.Log

private const val TAG = "SailfishAppLifecycle"

internal fun logD(msg: () -> String) {
    Log.d(TAG, msg())
}
