/*
 * Holds dish display settings; prices show unless is_show_price is set false.
 */
package com.fensaren.data.dish.model

data class DishSettingModel(var display_option: MutableList<String> = arrayListOf(), var is_show_price:Boolean=true, var sale_status:String="", var sort:String="", var button_size:String="")
