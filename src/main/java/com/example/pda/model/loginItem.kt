package com.example.pda.model

import com.google.gson.annotations.SerializedName

/**
 * 登录请求体
 */
data class loginItem(
    @SerializedName("username")
    var username: String,
    @SerializedName("password")
    var password: String
)
