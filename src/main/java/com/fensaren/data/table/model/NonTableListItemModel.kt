package com.fensaren.data.table.model

/**
 * Data class representing a non-table item.
 * Contains meta-info and placement data for rendering on the canvas.
 */
data class NonTableListItemModel(
    var table_id: String = "",
    var group_id: String = "",
    var group_name: String = "",
    var shop_id: String = "",
    var table_num: String = "",
    var canvas: Canvas? = null,
    var type: String? = "",
    var render_type: String? = "", //坐标轴呈现方式：rect、ellipse
    var shape_type: String? = "",
    var ellipse_config: EllipseConfig? = null,  //椭圆型坐标轴
    var rect_config: RectConfig? = null, //矩形型坐标轴
    var style_config: StyleConfig? = null, //自定义色块配置
)
