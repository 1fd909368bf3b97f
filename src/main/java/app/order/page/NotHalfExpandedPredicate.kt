/*
 * Predicate that accepts every bottom sheet value except HalfExpanded.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetValue

object NotHalfExpandedPredicate : (ModalBottomSheetValue) -> Boolean {
    override fun invoke(value: ModalBottomSheetValue): Boolean {
        return value != ModalBottomSheetValue.HalfExpanded
    }
}
