/*
 * Builds, once per process, the Retrofit setup used for network calls. A lazily created,
 * synchronized singleton runs the init block, which configures two Retrofit instances on the same
 * Api.APP_DOMAIN base URL with Gson conversion and RxJava2 call adapters. They differ only in
 * their OkHttp clients, InternalOkHttpClient versus InternalV2OkHttpClient. getApiService and
 * getApiServiceV2 turn these into ApiService and ApiServiceV2 proxies.
 */
package com.oblarex.aishufa.requestNet

import android.util.Log

import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    private var retrofit: Retrofit? = null
    private var retrofitV2: Retrofit? = null
    private var apiService: ApiService? = null
    private var apiServiceV2: ApiServiceV2? =null

    fun getApiService(): ApiService {
        return if (apiService == null) {
            // retrofit is assigned in init, so the !! holds for any instance obtained through
            // instance.
            retrofit!!.create(ApiService::class.java)
        } else {
            apiService!!
        }
    }

    fun getApiServiceV2(): ApiServiceV2 {
        return if (apiServiceV2 == null) {
            retrofitV2!!.create(ApiServiceV2::class.java)
        } else {
            apiServiceV2!!
        }
    }

    // 接口请求初始化
    init {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)

        // 日志拦截器
        val logInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            try {
                Log.i("HTTP_INFO", message.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("HTTP_INFO", message.toString())
            }
        })
        // BODY level logs headers and full request and response bodies.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        builder.addInterceptor(logInterceptor).build()

        retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Api.APP_DOMAIN)
            .client(InternalOkHttpClient.getOkhttpClient())
            .build()

        retrofitV2 = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Api.APP_DOMAIN)
            .client(InternalV2OkHttpClient.getOkhttpClient())
            .build()
    }

    companion object {
        /**
         * SYNCHRONIZED means only one ApiClient, and so one pair of Retrofit instances, is created
         * even under concurrent first access.
         */
        val instance: ApiClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClient()
        }
    }

}
