package com.fensaren.project_common.new_printer.model

/**
 * 标签打印dataModel
 *
 */
data class TagPrinterDataModel (
    /**
     * 取餐码
     */
    val pickUpCode:String,
    /**
     * 产品数量
     */
    val dishQuantity:Int,
    /**
     * 当前第几份
     */
    val dishNo:Int,
    /**
     * 产品名称
     */
    val dishName:String,
    /**
     * 产品规格
     */
    val spec:String,
    /**
     * 价格
     */
    val amount:String,
    /**
     * 订单类型
     */
    val orderType:String,
    /**
     * 订单时间
     */
    val orderTime:Long,
    /**
     * 二维码
     */
    val qrCode:String = "",
    val feedLength:Int,
    val printWidth:Int
)
