/*
 * Holds the shared OkHttpClient for WCS calls, built lazily once. Each request gets an
 * equipmentNumber query parameter taken from deviceId unless it is 0, and is then logged with full
 * bodies.
 */
package com.example.pda.network

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 统一的OkHttpClient管理
 */
object HttpClientWCS {

    /**
     * The interceptor reads this on every request, so a new value applies to the next call without
     * rebuilding the client.
     */
    @Volatile
    var deviceId: Number = 0

    // 拦截器：每次请求自动加参数
    private val queryParamsInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()

        // 获取原始的 HttpUrl
        val urlBuilder = originalRequest.url.newBuilder()

        // 判断并添加设备ID参数
        // 注意：deviceId 是非空的，默认值为 0，无需判空
        if (deviceId != 0) {
            // 使用 addQueryParameter 方法安全地将参数添加到 URL 中
            urlBuilder.addQueryParameter("equipmentNumber", deviceId.toString())
        }

        // 生成新的 URL，并基于原始请求构建新的 Request
        val newUrl = urlBuilder.build()
        // addQueryParameter encodes the value and keeps any existing query; e.g. deviceId 12 turns
        // /wcs/WebApi/confirmIn into /wcs/WebApi/confirmIn?equipmentNumber=12.
        val newRequest = originalRequest.newBuilder()
            .url(newUrl)
            .build()

        // 继续执行请求
        chain.proceed(newRequest)
    }

    val instance: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(queryParamsInterceptor)
            .addInterceptor(HttpLoggingInterceptor().apply {
                // The logger sits after the parameter interceptor, so logged URLs already include
                // equipmentNumber.
                level = HttpLoggingInterceptor.Level.BODY
            })
            .build()
    }
}
