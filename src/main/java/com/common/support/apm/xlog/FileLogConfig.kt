/*
 * Pairs a log directory with the file name prefix of its logs.
 */
package com.common.support.apm.xlog

class FileLogConfig(
    val logDir: String,
    val namePrefix: String,
)
