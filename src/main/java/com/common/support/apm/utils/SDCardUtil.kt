package com.common.support.apm.utils

import android.os.Environment
import android.os.StatFs

object SDCardUtil {

    /**
     * Available bytes of the file system that holds path; 0 when the path can't be read.
     */
    fun getFsAvailableSize(path: String): Long {
        return try {
            StatFs(path).availableBytes
        } catch (e: Throwable) {
            0L
        }
    }

    fun getDataDirectoryPath(): String {
        return Environment.getDataDirectory().absolutePath
    }

    fun getSDCardPathByEnvironment(): String {
        return Environment.getExternalStorageDirectory().absolutePath
    }
}
