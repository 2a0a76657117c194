/*
 * Small file helpers: a recursive delete, and an MD5 hex digest.
 */
@file:JvmName("FileUtils")

package com.common.support.apm.utils

import java.io.File
import java.security.MessageDigest

fun deleteFile(file: File): Boolean {
    return file.deleteRecursively()
}

/**
 * Lower-case hex MD5 of the file's bytes.
 */
fun getFileMD5(file: File): String {
    // Reads the whole file into memory; two hex digits per byte give 32 characters, e.g. byte 0x0a
    // becomes 0a.
    return MessageDigest.getInstance("MD5").digest(file.readBytes())
        .joinToString("") { "%02x".format(it) }
}
