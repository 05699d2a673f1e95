/*
 * A Retrofit GET to a full URL given per call, returning the status and raw body without parsing.
 */
package com.example.pda.network

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface PingService {
    @GET
    suspend fun ping(@Url url: String): Response<ResponseBody>
}
