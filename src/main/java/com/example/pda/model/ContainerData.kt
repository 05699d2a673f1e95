package com.example.pda.model

import com.google.gson.annotations.SerializedName

/**
 * 盘点提交数据
 */
data class ContainerData(
    @SerializedName("container")
    val container: String,
    @SerializedName("items")
    val items: List<InventoryItem>,
    @SerializedName("username")
    val username: String
)
