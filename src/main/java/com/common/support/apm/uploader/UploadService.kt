/*
 * Posts one log file as the raw request body to /upload, with appId, md5 and file name as query
 * parameters. It reads success and message from the JSON answer.
 */
package com.common.support.apm.uploader

import com.common.support.apm.SailfishEngineConfig
import com.common.support.apm.utils.requestJson
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class UploadService(
    private val engineConfig: SailfishEngineConfig,
    private val client: OkHttpClient,
) {

    data class UploadResult(val success: Boolean, val message: String)

    /**
     * Returns null when the server answers an HTTP error or no body; exceptions go to the caller.
     */
    fun uploadFileLog(file: File, md5: String): UploadResult? {
        /**
         * addQueryParameter percent-encodes each value, so a file name with spaces or & stays one
         * parameter.
         */
        val url = "${engineConfig.config.serverUrl}/upload".toHttpUrl().newBuilder()
            .addQueryParameter("appId", engineConfig.appId)
            .addQueryParameter("md5", md5)
            .addQueryParameter("name", file.name)
            .build()
        val request = Request.Builder()
            .url(url)
            .post(file.asRequestBody("application/octet-stream".toMediaType()))
            .build()
        val json = client.requestJson(request) ?: return null
        /**
         * Missing fields default to false and an empty string, so an answer without success reads
         * as a failure.
         */
        return UploadResult(json.optBoolean("success"), json.optString("message"))
    }
}
