/*
 * Lazily builds one shared Retrofit on HttpClient.instance, with no converter factory added, and
 * exposes a PingService created from it.
 */
package com.example.pda.network

import retrofit2.Retrofit

object RetrofitPing {

    /**
     * Retrofit's builder throws without a base URL, so one must be set.
     */
    private const val DUMMY_BASE_URL = "http://example.com/"

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(DUMMY_BASE_URL)
            .client(HttpClient.instance) // OK dùng lại OkHttp cũ
            .build()
    }

    val pingService: PingService by lazy {
        retrofit.create(PingService::class.java)
    }
}
