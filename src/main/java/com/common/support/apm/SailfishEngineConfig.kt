/*
 * Holds the settings a Sailfish engine is built with and also serves as its SdkLogger, writing to
 * logcat only when sdkLoggable is true. The environment comes from the mutable
 * SailfishConfiguration, so replacing config changes what env() returns.
 */
package com.common.support.apm

import android.util.Log
import com.common.support.apm.base.DefaultHostType
import com.common.support.apm.base.Env
import com.common.support.apm.base.SdkLogger
import com.common.support.apm.otlp.biz.metric.base.MeterConfig
import com.common.support.firebreak_cookie_interceptor.CookieInterceptor

class SailfishEngineConfig(
    // appId、appKey、appSecret、是否为主App、appVersion、channel
    val appId: String = "",
    val appKey: String = "",
    val appSecret: String = "",
    val isMainApp: Boolean = true,
    val appVersion: String = "",

    val appChannel: String = "",
    var config: SailfishConfiguration,

    // uniqueId、deviceId
    val deviceId: String = "",
    var uniqueId: String = "",

    // 命名空间、服务名
    val appNameSpace: String = "",
    val appServiceName: String,
    val defaultHostType: DefaultHostType,
    var firebreakInterceptor: CookieInterceptor? = null,

    // 指标参数的配置信息
    val meterConfigs: List<MeterConfig>? = null,
    // 是否开启Sailfish SDK自身的logcat输出
    val sdkLoggable: Boolean = false,
) : SdkLogger {

    /**
     * Returns before invoking msg, so message lambdas such as the metric failure messages are
     * never formatted while logging is off.
     */
    override fun logD(tag: String, msg: () -> String) {
        if (!sdkLoggable) {
            return
        }

        Log.d(tag, msg.invoke())
    }

    override fun logE(tag: String, throwable: Throwable?, msg: () -> String) {
        if (!sdkLoggable) {
            return
        }

        // The throwable may be null, in which case Log.e writes the message without a stack trace.
        Log.e(tag, msg.invoke(), throwable)
    }

    fun env(): Env {
        return config.env()
    }
}
