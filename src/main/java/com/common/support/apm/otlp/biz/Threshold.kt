package com.common.support.apm.otlp.biz

/**
 * Valid values lie between min and max, both included.
 */
data class Threshold<T : Comparable<T>>(
    val min: T,
    val max: T,
) {
    fun isValid(value: T): Boolean {
        return value in min..max
    }
}
