/*
 * Keeps the menu of the shop stored with the local user, plus two lists of selected ids: whole
 * categories and single products (spus). init seeds the selections once and starts the menu load.
 * The toggle methods edit the lists, which the page observes as Compose state and the activity
 * copies out on save.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.launch

/** The shop's menu by category, to choose the products (or whole categories) a kitchen receipt covers. */
class KitchenReceiptSelectProductViewModel(
    private val dishesRepository: DishesRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    val categories = mutableStateListOf<CategorizedDishesModel>()
    val selectedSpus = mutableStateListOf<String>()
    val selectedCategories = mutableStateListOf<String>()
    private var initialized = false

    fun init(spus: List<String>?, categoryIds: List<String>?) {
        // This guard means a second call neither duplicates the seeded ids nor reloads the menu.
        if (initialized) return
        initialized = true
        selectedSpus.addAll(spus.orEmpty())
        selectedCategories.addAll(categoryIds.orEmpty())
        viewModelScope.launch {
            // With no stored user or shop id, the menu stays empty. After a failed load, the
            // previous list is kept.
            val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: return@launch
            dishesRepository.getNewAllDishes(shopId).onSuccess { categories.clear(); categories.addAll(it.items) }
        }
    }

    /** A whole category: on selects it and drops its single products. */
    fun toggleCategory(category: CategorizedDishesModel) {
        // remove returns false when the id was absent, so one call either clears or selects the
        // category. Selecting it drops its dishes from selectedSpus. Clearing it later does not
        // bring those dishes back.
        if (!selectedCategories.remove(category.category_id)) {
            selectedCategories.add(category.category_id)
            selectedSpus.removeAll(category.dishes_list.orEmpty().map { it.id })
        }
    }

    fun toggleDish(dishId: String) {
        // This is the same remove-or-add toggle. It does not look at the dish's category.
        if (!selectedSpus.remove(dishId)) selectedSpus.add(dishId)
    }
}
