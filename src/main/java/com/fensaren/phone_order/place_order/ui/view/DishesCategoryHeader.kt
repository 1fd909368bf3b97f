/*
 * Composes a section title for one category, showing its name followed by its dish count. For
 * example, a category named Soups with three dishes reads "Soups (3)".
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.data.dish.model.DishesCategory
import com.fensaren.data.dish.model.DishesModel
import theme.AppColors
import theme.AppTypography

internal class DishesCategoryHeader(
    private val category: DishesCategory,
    private val dishesByCategory: Map<String, List<DishesModel>>?
) {
    @Composable
    fun renderHeader(item: LazyItemScope) {
        val categoryId = category.id
        val name = category.name
        // Both the map and its entry for this category id must be present. If either is missing,
        // the !! operator throws a NullPointerException, so the map has to be filled before any
        // header is composed.
        val categoryDishes = dishesByCategory!![categoryId]!!
        Text(
            text = "$name (${categoryDishes.size})",
            modifier = Modifier.padding(top = 12.dp),
            style = AppTypography.sectionTitle().copy(color = AppColors.sectionTitle())
        )
    }
}
