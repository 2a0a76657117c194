/*
 * Lazily builds the log text for a rejected page launch metric, naming its value, page name and
 * threshold.
 */
package com.common.support.apm

import com.common.support.apm.otlp.biz.Threshold

internal class PageLaunchMetricFailureMessage(
    private val value: Int,
    private val pageName: String,
    private val threshold: Threshold<Int>,
) : () -> String {
    override fun invoke(): String {
        return "recordPageLaunchMetric() failed, because params value: $value, pageName:$pageName, threshold:$threshold, is invalid!"
    }
}
