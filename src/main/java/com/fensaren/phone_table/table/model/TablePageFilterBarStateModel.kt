/*
 * Holds the state of a filter bar with one status dropdown and one group dropdown. The status
 * options are fixed at construction, while group options are supplied later through
 * setGroupDataList. Selecting an index stores it and derives the matching filter value into status
 * or groupId; -1 means no filter and gives an empty string. The two dropdown flags are Compose
 * state and are kept mutually exclusive. The selected indexes and derived strings are plain
 * fields, so changing them does not trigger recomposition.
 */
package com.fensaren.phone_table.table.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_table.R

class TablePageFilterBarStateModel {
    var status: String = ""
    var groupId: String = ""

    var statusDataList = mutableStateListOf<FilterBarItemModel>()
    var isDropdownStatusList: MutableState<Boolean> = mutableStateOf(false)
    var selectedStatusIndex = -1

    var groupDataList = mutableStateListOf<FilterBarItemModel>()
    var isDropdownGroupList: MutableState<Boolean> = mutableStateOf(false)
    var selectedGroupIndex = -1

    init {
        statusDataList.apply {
            add(FilterBarItemModel(StringUtils.getString(R.string.table_available), value = "empty"))
            add(FilterBarItemModel(StringUtils.getString(R.string.table_to_confirm), value = "to_confirm"))
            add(FilterBarItemModel(StringUtils.getString(R.string.table_unpaid), value = "to_pay"))
        }
    }

    fun setGroupDataList(dataList: List<FilterBarItemModel>) {
        // An empty list leaves the previous groups in place instead of clearing them.
        if (dataList.isNotEmpty()) {
            this.groupDataList.clear()
            this.groupDataList.addAll(dataList)
        }
    }

    fun getSelectedStatusItem(): FilterBarItemModel? {
        // Returns null when nothing is selected (index -1) or when the index is outside the list.
        return statusDataList.getOrNull(selectedStatusIndex)
    }

    fun getSelectedGroupItem(): FilterBarItemModel? {
        return groupDataList.getOrNull(selectedGroupIndex)
    }

    fun selectedStatus(index: Int) {
        selectedStatusIndex = index

        // Any index above -1 must lie within statusDataList; -1 clears the status filter.
        this.status = if (index > -1) {
            statusDataList[index].value as String
        } else {
            ""
        }
    }

    fun selectedGroup(index: Int) {
        selectedGroupIndex = index

        this.groupId = if (index > -1) {
            // A null or non-String value gives an empty groupId.
            this.groupDataList[index].value as? String ?: ""
        } else {
            ""
        }
    }

    // Opening or closing the status dropdown always closes the group dropdown
    fun dropDownStatus(isDropdown: Boolean) {
        isDropdownStatusList.value = isDropdown
        isDropdownGroupList.value = false
    }

    // Opening or closing the group dropdown always closes the status dropdown
    fun dropDownGroup(isDropdown: Boolean) {
        isDropdownGroupList.value = isDropdown
        isDropdownStatusList.value = false
    }
}
