@file:JvmName("SdkLoggerKt")

package com.common.support.apm.base

/**
 * Tag used by SdkLogger calls that omit the tag argument.
 */
internal const val DEFAULT_LOG_TAG = "Sailfish"
