/*
 * Holds snapshot-observable state for a filter drawer: whether it is visible, the filter groups it
 * shows, and the callback run on apply. notifyApply does nothing until show has stored a callback.
 * The companion object is the shared instance.
 */
package app.order.state

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.phone_common.order.model.FilterGroupModel

abstract class FilterState {
    /** The one filter drawer of the order lists. */
    companion object : FilterState()

    private var onApply: ((List<FilterGroupModel>) -> Unit)? = null

    val groups: SnapshotStateList<FilterGroupModel> = mutableStateListOf()
    private val visible = mutableStateOf(false)

    val isVisible: Boolean
        get() = visible.value

    fun show(filterGroups: List<FilterGroupModel>, applyOnClick: (List<FilterGroupModel>) -> Unit) {
        visible.value = true
        groups.clear()
        groups.addAll(filterGroups)
        onApply = applyOnClick
    }

    fun hide() { visible.value = false }

    fun notifyApply() {
        // Passes the live state list rather than a copy, so the callback also sees any later
        // changes to it.
        onApply?.invoke(groups)
    }

    /**
     * Re-inserting the same items changes the state list, so observers recompose. This matters
     * because selection changes happen inside the groups, not in the list itself.
     */
    fun refreshGroups() {
        val list = groups.toList()
        groups.clear()
        groups.addAll(list)
    }

    fun resetSelection() {
        groups.forEach { group ->
            group.conditionList.forEach { condition ->
                condition.isSelected = condition.isDefault
            }
        }
        refreshGroups()
    }
}
