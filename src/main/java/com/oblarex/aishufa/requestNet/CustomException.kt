package com.oblarex.aishufa.requestNet

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException

/**
 * Turns a transport or parsing failure into an ApiException with a message to show.
 */
object CustomException {
    const val NETWORK_ERROR = 1002
    const val PARSE_ERROR = 1001
    const val UNKNOWN = 1000

    fun handleException(e: Throwable): Throwable = when (e) {
        is ApiException -> e
        is HttpException -> ApiException(e.code(), "服务器开小差了(${e.code()})")
        is JsonParseException -> ApiException(PARSE_ERROR, "数据解析错误")
        is IOException -> ApiException(NETWORK_ERROR, "网络连接失败，请检查网络")
        else -> ApiException(UNKNOWN, "未知错误")
    }
}
