/*
 * Same fields as loginSuccessResult, but here the data key is parsed as a loginItem rather than a
 * successItem.
 */
package com.example.pda.model

import com.google.gson.annotations.SerializedName

data class loginfailResult(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val message: String,
    @SerializedName("data")
    val data: loginItem,
    @SerializedName("ip")
    val ip: String
)
