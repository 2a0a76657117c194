package com.common.support.apm

import com.common.support.apm.base.Env

/**
 * The environment and the base URL of the SDK's server, both given by the app.
 */
class SailfishConfiguration(
    private val env: Env,
    val serverUrl: String,
) {
    fun env(): Env {
        return env
    }
}
