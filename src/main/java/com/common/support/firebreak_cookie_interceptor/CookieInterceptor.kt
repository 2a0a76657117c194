package com.common.support.firebreak_cookie_interceptor

import okhttp3.Interceptor

/**
 * Handed in by the app; the engine adds it to its OkHttpClient.
 */
interface CookieInterceptor : Interceptor
