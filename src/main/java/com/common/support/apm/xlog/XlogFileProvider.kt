package com.common.support.apm.xlog

import java.io.File

class XlogFileProvider(
    private val logDir: File,
    private val logCacheDirPath: String,
    private val namePrefix: String,
) {

    /**
     * The non-empty log files of namePrefix in the log dir and in the cache dir.
     */
    fun getLogFiles(): List<File> {
        return listOf(logDir, File(logCacheDirPath)).flatMap { dir ->
            dir.listFiles()?.filter {
                it.isFile && it.length() > 0L && BaseLogFileProvider.isLogFile(it, namePrefix)
            }.orEmpty()
        }
    }

    companion object {
        fun getLastModifiedTimeInMillis(file: File): Long {
            return file.lastModified()
        }
    }
}
