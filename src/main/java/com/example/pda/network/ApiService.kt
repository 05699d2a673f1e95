/*
 * Declares the Retrofit endpoints the PDA calls on the main backend: login, inventory listing and
 * submission, container item lookup, outbound details, and confirming or cancelling label use.
 * Each method is a suspend function returning a Response wrapper, so non-2xx statuses come back as
 * values to inspect rather than as exceptions, while transport failures still throw. The three
 * container actions send the container code as the container_code query parameter.
 */
package com.example.pda.network

import com.example.pda.model.ApiResponse
import com.example.pda.model.BaseResponse
import com.example.pda.model.ContainerData
import com.example.pda.model.ContainerItemDetail
import com.example.pda.model.loginItem
import com.example.pda.model.loginSuccessResult
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {
    // 登录接口
    @POST("login/")
    suspend fun login(@Body data: loginItem): Response<loginSuccessResult>

    /**
     * Each map entry becomes a query parameter exactly as given, so the caller supplies all keys
     * and values.
     */
    @GET("container/pdadetail/")
    suspend fun getInventoryList(@QueryMap params: Map<String, String>): Response<ApiResponse>

    // 提交盘点数据
    @POST("container/detail/")
    suspend fun submitInventory(@Body data: ContainerData): Response<BaseResponse<Unit>>

    // 获取容器详细信息
    @GET("container/pda/containerdetail/")
    suspend fun getContainerItems(@QueryMap params: Map<String, String>): Response<BaseResponse<List<ContainerItemDetail>>>

    // 取消标签使用
    @GET("container/pda/canceldetail/")
    suspend fun cancelOutItems(@Query("container_code") container: String): Response<BaseResponse<Unit>>

    // 确认标签使用
    @GET("container/pda/confirmdetail/")
    suspend fun confirmOutItems(@Query("container_code") container: String): Response<BaseResponse<Unit>>

    // 根据容器号获取出库信息
    @GET("container/pda/outdetail/")
    suspend fun getOutItems(@Query("container_code") container: String): Response<BaseResponse<List<ContainerItemDetail>>>


}
