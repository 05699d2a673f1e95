package com.example.pda.network

import com.example.pda.model.AppPrefs
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var retrofitInstance: Retrofit? = null
    private var apiService: ApiService? = null

    /**
     * Reset toàn bộ Retrofit instance.
     */
    fun reset() {
        // Base URL is read only when building, so call this after AppPrefs.base_url changes to
        // rebuild on the next getInstance().
        retrofitInstance = null
        apiService = null
    }

    /**
     * Lấy instance ApiService.
     * Tạo mới nếu instance chưa tồn tại.
     */
    fun getInstance(): ApiService {
        if (apiService == null) {
            val retrofit = Retrofit.Builder()
                .baseUrl(formatBaseUrl(AppPrefs.base_url)) // utils format URL
                .client(HttpClient.instance)
                .addConverterFactory(GsonConverterFactory.create()) // JSON converter
                .build()

            retrofitInstance = retrofit
            apiService = retrofit.create(ApiService::class.java)
        }
        return apiService!!
    }

    /**
     * Format Base URL để chắc chắn có http:// và dấu / ở cuối.
     */
    private fun formatBaseUrl(url: String): String {
        var fixedUrl = url
        if (!fixedUrl.startsWith("http")) fixedUrl = "http://$fixedUrl"
        if (!fixedUrl.endsWith("/")) fixedUrl = "$fixedUrl/"
        return fixedUrl
    }
}
