/*
 * Lazily builds the log text for a rejected room metric, naming its Double value and threshold.
 */
package com.common.support.apm

import com.common.support.apm.otlp.biz.Threshold

internal class RoomMetricFailureMessage(
    private val value: Double,
    private val threshold: Threshold<Double>,
) : () -> String {
    override fun invoke(): String {
        return "recordRoomMetric() failed, because params value: $value, threshold:$threshold, is invalid!"
    }
}
