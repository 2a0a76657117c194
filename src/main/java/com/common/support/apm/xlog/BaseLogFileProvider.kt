/*
 * Name and directory tests for Xlog files, which are named prefix_time.xlog.
 */
package com.common.support.apm.xlog

import java.io.File

object BaseLogFileProvider {

    fun isLogsValid(dir: File): Boolean {
        return dir.isDirectory
    }

    fun isLogFile(file: File, namePrefix: String): Boolean {
        // Prefix match only: prefix app also matches app2_1.xlog.
        return file.name.startsWith(namePrefix) && file.name.endsWith(".xlog")
    }
}
