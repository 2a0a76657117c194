/*
 * Declares the start, stop and flush calls an uploader must provide.
 */
package com.common.support.apm.uploader

interface Uploader {
    fun start()
    fun stop()
    fun flush()
}
