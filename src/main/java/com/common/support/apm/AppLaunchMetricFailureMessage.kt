/*
 * Lazily builds the log text for a rejected app launch metric, naming its value and threshold.
 */
package com.common.support.apm

import com.common.support.apm.otlp.biz.Threshold

internal class AppLaunchMetricFailureMessage(
    private val value: Int,
    private val threshold: Threshold<Int>,
) : () -> String {
    override fun invoke(): String {
        return "recordAppLaunchMetric() failed, because params value: $value, threshold:$threshold, is invalid!"
    }
}
