package com.common.support.apm

import com.common.support.apm.base.DefaultHostType
import com.common.support.apm.base.Env

fun testEngineConfig(
    appId: String,
    serverUrl: String = "http://127.0.0.1:9",
    env: Env = Env.pro,
    sdkLoggable: Boolean = false,
) = SailfishEngineConfig(
    appId = appId,
    config = SailfishConfiguration(env, serverUrl),
    appServiceName = "test",
    defaultHostType = DefaultHostType.DEFAULT,
    sdkLoggable = sdkLoggable,
)
