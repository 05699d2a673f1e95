/*
 * Holds the user fields Gson reads from the data object of a loginSuccessResult, one string
 * property per same-named JSON key.
 */
package com.example.pda.model

import com.google.gson.annotations.SerializedName

data class successItem(
    @SerializedName("name")
    val name: String,
    @SerializedName("openid")
    val openid: String,
    @SerializedName("user_id")
    val user_id: String,
    @SerializedName("appid")
    val appid: String,
    @SerializedName("staff_type")
    val staff_type: String
)
