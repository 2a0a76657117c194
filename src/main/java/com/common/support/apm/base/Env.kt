/*
 * Deployment environments; SailfishEngineConfig.env() returns one, taken from its configuration.
 */
package com.common.support.apm.base

enum class Env {
    dev, fat, pro
}
