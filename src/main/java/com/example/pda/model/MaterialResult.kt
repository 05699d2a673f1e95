/*
 * Holds one material record that Gson fills from JSON, each property read from the key of the same
 * name, such as current_qty.
 */
package com.example.pda.model

import com.google.gson.annotations.SerializedName

data class MaterialResult(
    @SerializedName("goods_code")
    val goods_code: String,
    @SerializedName("goods_desc")
    val goods_desc: String,
    @SerializedName("current_qty")
    val current_qty: Int,
    @SerializedName("group_qty")
    val group_qty: Int,
    @SerializedName("bound_number")
    val bound_number: String,
    @SerializedName("create_time")
    val create_time: String
)
