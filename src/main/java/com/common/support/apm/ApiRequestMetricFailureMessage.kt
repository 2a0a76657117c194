/*
 * Lazily builds the log text for a rejected API request metric, naming its value, URL path and
 * threshold.
 */
package com.common.support.apm

import com.common.support.apm.otlp.biz.Threshold

internal class ApiRequestMetricFailureMessage(
    private val value: Int,
    private val urlPath: String,
    private val threshold: Threshold<Int>,
) : () -> String {
    override fun invoke(): String {
        return "recordApiRequestMetric() failed, because params value: $value, urlPath: $urlPath, threshold:$threshold, is invalid!"
    }
}
