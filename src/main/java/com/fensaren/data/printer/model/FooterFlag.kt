/*
 * Footer include options stored as mutable strings defaulting to empty, declared on a BaseFlag
 * subclass.
 */
package com.fensaren.data.printer.model

data class FooterFlag(
    var include_image: String = "",
    var include_order_id: String = "",
    var include_order_source: String = "",
    var include_order_time: String = "",
    var include_print_time: String = "",
    var include_text: String = "",
    var include_third_party_order_id: String = "",
) : BaseFlag()
