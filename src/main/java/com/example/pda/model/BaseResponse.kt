package com.example.pda.model

import com.google.gson.annotations.SerializedName

/**
 * 通用响应；code 为业务码，200 表示成功
 */
data class BaseResponse<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val message: String,
    @SerializedName("data")
    val data: T?
)
