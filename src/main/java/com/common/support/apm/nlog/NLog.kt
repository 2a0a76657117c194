package com.common.support.apm.nlog

import com.common.support.apm.base.Env
import com.common.support.apm.xlog.Xlog

object NLog {

    /**
     * The Xlog level for env: debug for dev and fat, info for pro.
     */
    fun xlogLevel(env: Env): Int {
        return when (env) {
            Env.dev, Env.fat -> Xlog.LEVEL_DEBUG
            Env.pro -> Xlog.LEVEL_INFO
        }
    }
}
