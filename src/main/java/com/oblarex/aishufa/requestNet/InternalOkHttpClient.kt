/*
 * One OkHttpClient is built on first use under lazy's default synchronized mode and shared by
 * every caller, so they share its connection pool. At BODY level, each request and reply body,
 * Base64 uploads included, goes to Logcat under HTTP_INFO.
 */
package com.oblarex.aishufa.requestNet

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

/**
 * The client of ApiService and the writing-service requests: 20 s timeouts, bodies logged.
 */
object InternalOkHttpClient {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.i("HTTP_INFO", it) })
                .setLevel(HttpLoggingInterceptor.Level.BODY))
            .build()
    }

    @JvmStatic
    fun getOkhttpClient(): OkHttpClient = client
}
