/*
 * Flag strings for including the customer name and phone number, readable through BaseFlag.
 */
package com.fensaren.data.printer.model

data class CustomerInfoFlag(
    var include_name: String = "",
    var include_phone_number: String = ""
) : BaseFlag()
