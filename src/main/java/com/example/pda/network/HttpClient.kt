/*
 * Holds the shared OkHttpClient for the main backend, built once on first use. A token header is
 * added to every request while token is set, and full bodies are logged with that header hidden.
 */
package com.example.pda.network

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 统一的OkHttpClient管理
 */
object HttpClient {
    /**
     * The interceptor reads this on each request, so setting or clearing it affects later requests
     * without rebuilding the client.
     */
    @Volatile
    var token: String? = null

    // 拦截器：每次请求自动加 Header
    private val authInterceptor = Interceptor { chain ->
        val original = chain.request()
        val builder = original.newBuilder()
        // When token is null, the request goes out with no token header.
        token?.let { builder.addHeader("token", it) }
        chain.proceed(builder.build())
    }

    val instance: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .addInterceptor(HttpLoggingInterceptor().apply {
                // The logger is added after the auth interceptor, so it sees the token header;
                // redaction keeps its value out of the log.
                level = HttpLoggingInterceptor.Level.BODY
                // 日志中隐藏令牌
                redactHeader("token")
            })
            .build()
    }
}
