/*
 * Declares one WCS call: a bodyless POST whose response is discarded.
 */
package com.example.pda.network

import retrofit2.http.POST

interface ApiWCS {
    //确认上料WCS
    @POST("/wcs/WebApi/confirmIn")
    suspend fun upstation()


}
