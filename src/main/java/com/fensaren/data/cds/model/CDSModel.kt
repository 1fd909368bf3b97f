/*
 * Holds one device's connection details and display options, each field defaulted.
 */
package com.fensaren.data.cds.model

data class CDSModel (
    var displayId: Int = 0,
    var deviceName: String = "",
    var connectMethod: String = "",
    var port:String = "",
    var displayInfo:Boolean = true,
    var displayMemberInfo:Boolean = true,
    var cartTextDisplaySize:String = "normal",
    var leftImages:List<String> =ArrayList<String>(),
    var images:List<String> = ArrayList<String>(),
    var isAvaliable:Boolean = true
)
