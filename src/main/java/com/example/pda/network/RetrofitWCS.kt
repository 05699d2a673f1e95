package com.example.pda.network

import com.example.pda.model.AppPrefs
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitWCS {

    /**
     * Address from AppPrefs.wcs_url (not AppPrefs.base_url), read once per process when first
     * built, so RetrofitClient.reset() never affects it.
     */
    val instance: ApiWCS by lazy {
        Retrofit.Builder()
            .baseUrl(AppPrefs.wcs_url)
            .client(HttpClientWCS.instance)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiWCS::class.java)
    }
}
