package com.example.pda.model

import com.google.gson.annotations.SerializedName

/**
 * 盘点库存项目响应模型
 */
data class InventoryItem(
    @SerializedName("goods_code")
    val normalizedResult: String,
    @SerializedName("goods_group")
    val occurrences: Int,
    @SerializedName("goods_qty")
    val specification: Int,
)
