/*
 * Wraps a nullable list of accounts, which is null when the class is built with no arguments.
 */
package com.fensaren.data.cash_box.model

data class ClerkListModel(
    val accounts: List<AccountsModel>? = null
)
