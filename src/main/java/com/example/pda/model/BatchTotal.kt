package com.example.pda.model

import com.google.gson.annotations.SerializedName

/**
 * 按批次汇总的数量
 */
data class BatchTotal(
    @SerializedName("bound_number")
    val bound_number: String,
    @SerializedName("total_batch_qty")
    val total_batch_qty: Int
)
