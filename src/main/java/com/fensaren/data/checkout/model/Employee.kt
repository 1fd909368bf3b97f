/*
 * Holds an employee's name, remark and user id, each defaulting to empty.
 */
package com.fensaren.data.checkout.model

data class Employee(
    var name: String = "",
    var remark: String = "",
    var user_id: String = ""
)
