/*
 * Uploads log files one at a time through UploadService after a fixed 30-second wait. It reports
 * to a callback only when every file succeeded. upload launches a coroutine on the Sailfish scope,
 * and uploadLogFiles delays, then calls the private per-file upload. That method checks the
 * network, sends the file with its MD5, and turns a null response, a failed result or any thrown
 * error into false.
 */
package com.common.support.apm.xlog.migrate

import android.content.Context
import com.common.support.apm.Sailfish
import com.common.support.apm.UploadService
import com.common.support.apm.base.SdkLogger
import com.common.support.apm.uploader.Uploader
import com.common.support.apm.utils.getFileMD5
import com.common.support.apm.xlog.XlogFileProvider
import com.common.support.networkstate.NetworkStateUtil
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class XlogMigrateUploader(
    private val appId: String,
    private val sdkLogger: SdkLogger,
    internal val fileProvider: XlogFileProvider
) : Uploader {

    /**
     * Returns at once; afterUploadedAll, if it runs, runs later on the launched coroutine.
     */
    fun upload(logFiles: List<File>, afterUploadedAll: () -> Unit) {
        Sailfish.sailfishScope.launch {
            uploadLogFiles(
                logFiles,
                this@XlogMigrateUploader,
                afterUploadedAll
            )
        }
    }

    /**
     * Tries every file; afterUploadedAll runs only when each one was uploaded.
     */
    private suspend fun uploadLogFiles(
        logFiles: List<File>,
        uploader: XlogMigrateUploader,
        afterUploadedAll: () -> Unit
    ) {
        delay(delayedTime())
        // map rather than all, so every file is tried even after a failure. With files A, B, C and
        // B failing, C is still sent and the callback is skipped. An empty list makes all() true,
        // so the callback runs right after the delay.
        val uploaded = logFiles.map { uploader.upload(it) }
        if (uploaded.all { it }) {
            afterUploadedAll()
        }
    }

    /**
     * @param file 需要检查并上传的文件
     *
     * @return 需要检查并上传的日志文件返回是否上传成功
     * */
    private fun upload(file: File): Boolean {
        val context: Context? = Sailfish.contextRef.get()
        // Without a context or a real connection, the file counts as not uploaded and the service
        // is never called.
        if (context == null || !NetworkStateUtil.isRealConnected(context)) {
            logD { "network is not connected, skip uploading" }
            return false
        }
        return try {
            val result = UploadService(appId).uploadFileLog(file, getFileMD5(file))
            if (result == null) {
                logD { "upload file log response is null" }
                false
            } else {
                if (result.success) {
                    logD { "upload file log succeeded" }
                } else {
                    logD { "upload file log failed: $result" }
                }
                result.success
            }
        } catch (throwable: Throwable) {
            logE { "upload file log error: $throwable" }
            false
        }
    }

    private fun logD(msg: () -> String) {
        sdkLogger.logD { msg() }
    }

    private fun logE(msg: () -> String) {
        sdkLogger.logE { msg() }
    }

    override fun start() {

    }

    override fun stop() {

    }

    override fun flush() {

    }

    /**
     * 上传数据时延迟指定时间上传数据
     * */
    private fun delayedTime() = 30 * 1000L
}
