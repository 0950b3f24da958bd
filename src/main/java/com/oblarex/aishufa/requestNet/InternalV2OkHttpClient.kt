package com.oblarex.aishufa.requestNet

import okhttp3.OkHttpClient

/**
 * The client of ApiServiceV2 (device login): the same as InternalOkHttpClient's.
 */
object InternalV2OkHttpClient {
    @JvmStatic
    fun getOkhttpClient(): OkHttpClient = InternalOkHttpClient.getOkhttpClient()
}
