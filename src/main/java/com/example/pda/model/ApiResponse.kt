/*
 * Gson fills these classes from the pallet detail JSON by their SerializedName keys: per-batch
 * totals plus material rows.
 */
package com.example.pda.model

import com.google.gson.annotations.SerializedName

/**
 * 托盘详情响应（container/pdadetail/）
 */
data class ApiResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val message: String,
    @SerializedName("data")
    val data: ApiData
)

data class ApiData(
    @SerializedName("batch_totals")
    val batch_totals: List<BatchTotal>,
    @SerializedName("results")
    val results: List<MaterialResult>
)
