package com.example.pda.model

import com.google.gson.annotations.SerializedName

/**
 * 托盘详情数据模型
 */
data class ContainerItemDetail(
    
    @SerializedName("id")
    val id: Int,
    
    @SerializedName("batch")
    val batch_number: String,
    
    @SerializedName("goods_code")
    val goods_code: String,
    
    @SerializedName("goods_desc")
    val goods_desc: String,
    
    @SerializedName("goods_qty")
    val goods_in_qty: Int,
    
    @SerializedName("out_goods_qty")
    val goods_out_qty: Int
)
