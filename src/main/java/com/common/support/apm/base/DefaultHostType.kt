/*
 * Chooses which host group the SDK targets: the default one or US.
 */
package com.common.support.apm.base

/**
 * 默认Host类型
 *
 */
enum class DefaultHostType {
    DEFAULT,

    // 美国
    US,
}
