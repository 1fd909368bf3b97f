/*
 * Adds shop, role and staff selections to the inherited time filter. The getters turn the current
 * indices into the id lists that report queries send, so a change takes effect in the next query
 * built from them.
 */
package com.fensaren.phone_report.main_report.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.shop.model.ShopAccountListItemModel
import com.fensaren.data.shop.model.ShopRoleListItemModel
import com.fensaren.phone_table.table.model.FilterBarItemModel

/**
 * Shop, role, staff and time filters of a report page. An index of -1 means "all"; shop items carry
 * the shop id as their value.
 */
class ReportPageFilterBarStateModel : ReportFilterTimeStateModel() {
    val shopDataList = mutableStateListOf<FilterBarItemModel>()
    val selectedShopIndex = mutableStateOf(-1)
    val canShowAll = mutableStateOf(false)
    var roleSupplier = false
    val originalRoleList = mutableStateListOf<ShopRoleListItemModel>()
    val selectedRoleIndex = mutableStateOf(-1)
    val accountListByRole = mutableStateListOf<FilterBarItemModel>()
    val selectedAccountIndex = mutableStateOf(-1)

    fun isRoleSupplier() = roleSupplier

    /**
     * Any index outside shopDataList counts as all, including -1 and an index left stale after the
     * list changed. With an empty list this is always true.
     */
    fun isSelectedAll() = selectedShopIndex.value !in shopDataList.indices

    val isSelectedShop: Boolean get() = !isSelectedAll()

    /**
     * Gives every shop id when all is selected, or else a one-item list. For example, index 1 of
     * three shops gives the second id. Every value must be a String, or the cast throws.
     */
    val selectedShopIdList: List<String>
        get() = shopDataList.filterIndexed { i, _ -> isSelectedAll() || i == selectedShopIndex.value }.map { it.value as String }

    /**
     * Null when the index is out of range, as with -1. Otherwise a one-item list of that role's
     * id.
     */
    val selectedRoleIds: List<String>? get() = originalRoleList.getOrNull(selectedRoleIndex.value)?.role_id?.let { listOf(it) }

    val selectedStaffIds: List<String>? get() = (accountListByRole.getOrNull(selectedAccountIndex.value)?.value as? String)?.let { listOf(it) }

    fun setAccounts(accounts: List<ShopAccountListItemModel>) {
        accountListByRole.clear()
        // The label prefers nickname, then username, then an empty string. The value is the user
        // id.
        accounts.forEach { accountListByRole.add(FilterBarItemModel(it.nickname ?: it.username ?: "", it.user_id)) }
        // Reset to all, because the old index may now point at a different account.
        selectedAccountIndex.value = -1
    }
}
