package com.example.pda.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitWCS {

    private const val BASE_URL = "http://192.168.18.200:1616/"

    /**
     * Fixed address, not AppPrefs.base_url, built once per process, so RetrofitClient.reset()
     * never affects it.
     */
    val instance: ApiWCS by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(HttpClientWCS.getInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiWCS::class.java)
    }
}
