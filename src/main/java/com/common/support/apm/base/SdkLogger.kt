/*
 * Logging contract whose messages are lambdas, so implementations can skip formatting; the tag
 * defaults to "Sailfish".
 */
package com.common.support.apm.base

interface SdkLogger {
    fun logD(tag: String = DEFAULT_LOG_TAG, msg: () -> String)
    fun logE(tag: String = DEFAULT_LOG_TAG, throwable: Throwable? = null, msg: () -> String)
}

internal const val DEFAULT_LOG_TAG = "Sailfish"
