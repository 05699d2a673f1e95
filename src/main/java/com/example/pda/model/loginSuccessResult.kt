/*
 * Gson reads a login response into this, mapping the msg key to message and parsing data as a
 * successItem.
 */
package com.example.pda.model

import com.google.gson.annotations.SerializedName

class loginSuccessResult(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val message: String,
    @SerializedName("data")
    val data: successItem,
    @SerializedName("ip")
    val ip: String
)
