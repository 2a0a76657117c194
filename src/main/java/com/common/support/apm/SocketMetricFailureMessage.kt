/*
 * Lazily builds the log text for a rejected socket metric, naming its value and threshold.
 */
package com.common.support.apm

import com.common.support.apm.otlp.biz.Threshold

internal class SocketMetricFailureMessage(
    private val value: Int,
    private val threshold: Threshold<Int>,
) : () -> String {
    override fun invoke(): String {
        return "recordSocketMetric() failed, because params value: $value, threshold:$threshold, is invalid!"
    }
}
