package order.cart

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.blankj.utilcode.util.EncryptUtils
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_common.order.model.CarDishes
import com.fensaren.phone_common.order.model.SelectedExtra
import com.fensaren.phone_common.order.model.SelectedSku
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.place_order.model.SelectedDishes
import app.format.MoneyFormatter

/**
 * Calculate dish price based on selected SKU, options, and needs
 * The receiver is the dish model
 * @param selectedSku Selected SKU, can be null (falls back to the first SKU of the dish)
 * @param selectedOptionValues Selected options list, can be null
 * @param selectedNeedValues Selected needs list, can be null
 * @param weight Weight for weight-based dishes, can be null
 * @return Total price, rounded down to a multiple of 100 when the currency has no decimal places
 */
fun DishesModel.calculateDishPrice(
    selectedSku: SkuModel?,
    selectedOptionValues: List<ExtraValue>?,
    selectedNeedValues: List<ExtraValue>?,
    weight: Double? = null
): Long {
    // Base price from SKU
    val basePrice = selectedSku?.sale_price ?: (sku_list?.firstOrNull()?.sale_price ?: 0L)

    // Apply weight if provided
    val priceWithWeight = if (weight != null) {
        (basePrice * weight).toLong()
    } else {
        // toLong truncates, e.g. 1299 × 0.5 = 649.5 becomes 649. Here any non-null weight applies,
        // including zero.
        basePrice
    }

    // Add option prices
    val optionsPrice = selectedOptionValues?.sumOf { selectedValue ->
        selectedValue.sale_price
    } ?: 0L

    // Add need prices
    val needsPrice = selectedNeedValues?.sumOf { it.sale_price } ?: 0L

    val priceSum = priceWithWeight + optionsPrice + needsPrice
    return if (MoneyFormatter.decimalPlaces <= 0) {
        // Integer division drops the remainder, e.g. 1250 becomes 1200. Options and needs are
        // included in the sum before rounding.
        priceSum / 100L * 100L
    } else {
        priceSum
    }
}

/**
 * Calculate open price dish price based on selected options, and needs
 * The receiver is the dish model
 * @param dishOpenPrice Open price value for open price dishes, can be null (defaults to 0)
 * @param selectedOptionValues Selected options list, can be null
 * @param selectedNeedValues Selected needs list, can be null
 * @param weight Weight for weight-based dishes, can be null; only applied when positive
 * @return Total price, rounded down to a multiple of 100 when the currency has no decimal places
 */
fun DishesModel.calculateOpenPriceDishPrice(
    dishOpenPrice: Long?,
    selectedOptionValues: List<ExtraValue>?,
    selectedNeedValues: List<ExtraValue>?,
    weight: Double? = null
): Long {
    // Base price from open price dish price
    // For open price dishes without dishOpenPrice, default to 0
    val basePrice = dishOpenPrice ?: 0L

    // Apply weight if provided
    val priceWithWeight = if (weight != null && weight > 0) {
        (basePrice * weight).toLong()
    } else {
        // Unlike calculateDishPrice, a zero or negative weight leaves the base price unchanged.
        basePrice
    }

    // Add option prices
    val optionsPrice = selectedOptionValues?.sumOf { selectedValue ->
        selectedValue.sale_price
    } ?: 0L

    // Add need prices
    val needsPrice = selectedNeedValues?.sumOf { it.sale_price } ?: 0L

    val priceSum = priceWithWeight + optionsPrice + needsPrice
    return if (MoneyFormatter.decimalPlaces <= 0) {
        priceSum / 100L * 100L
    } else {
        priceSum
    }
}

/**
 * Calculate total price for a selected dish item
 */
fun SelectedDishes.calculateSelectedDishTotal(): Long {
    // When the currency has no decimal places, round the unit price down to a multiple of 100.
    return if (MoneyFormatter.decimalPlaces > 0) {
        price.value * quantity.value
    } else {
        // The unit price is rounded before multiplying. With 1250 × 3 this gives 1200 × 3 = 3600,
        // not 3750 rounded to 3700.
        val unitPrice = (price.value / 100L) * 100L
        unitPrice * quantity.value
    }
}

/**
 * Calculate total price for a list of selected dishes
 */
fun List<SelectedDishes>.calculateTotalPrice(): Long {
    // The total is the sum of per-dish rounded totals, not the rounding of a raw sum.
    return sumOf { it.calculateSelectedDishTotal() }
}

/**
 * Group selected dishes by seat number for table orders
 * Returns a list of pairs (seatKey, dishes) sorted by the numeric seat key
 */
fun List<SelectedDishes>.groupBySeatSorted(): List<Pair<String, List<SelectedDishes>>> {
    // The "" key for dishes without a seat sorts before every numbered seat.
    // Numeric sorting puts seat 10 after seat 9, which a string sort would not.
    return groupBySeat()
        .toList()
        .sortedWith(Comparator { a, b -> compareValues(a.first.toIntOrNull(), b.first.toIntOrNull()) })
}

/**
 * Group selected dishes by seat number for table orders
 * Returns map with seat key ("" for no seat) to list of selected dishes
 */
fun List<SelectedDishes>.groupBySeat(): Map<String, List<SelectedDishes>> {
    // mutableMapOf keeps insertion order, so seats appear in the order their first dish appears.
    val result = mutableMapOf<String, MutableList<SelectedDishes>>()
    forEach { dish ->
        val key = dish.seatNumber?.toString() ?: ""
        if (result.containsKey(key)) {
            result[key]?.add(dish)
        } else {
            result[key] = mutableListOf(dish)
        }
    }
    return result
}

/**
 * Generate order key for a dish based on selected SKU, options, needs, weight, seatNumber, and openPrice
 * This is used to create unique keys for dishes with different configurations
 * The receiver is the dish model
 * @param selectedSku Selected SKU, can be null
 * @param selectedOptions Selected options map, can be null
 * @param selectedNeeds Selected needs map, can be null
 * @param weight Weight for weight-based dishes, can be null
 * @param seatNumber Seat number for open seat orders, can be null
 * @param openPrice Open price for open price dishes, can be null
 * @return Generated order key string
 */
fun DishesModel.generateOrderKey(
    selectedSku: SkuModel?,
    selectedOptions: Map<String, List<ExtraValue>>?,
    selectedNeeds: Map<String, List<ExtraValue>>?,
    weight: Double?,
    seatNumber: Int?,
    openPrice: Long?
): String {
    // Include dish ID
    val keyParts = mutableListOf<String>()
    keyParts.add(id)

    // Include selected SKU ID
    keyParts.add(selectedSku?.id ?: (sku_list?.firstOrNull()?.id ?: ""))

    // Include selected option IDs
    selectedOptions?.let { optionsMap ->
        optionsMap.values.flatten().map { it.id }.let { ids ->
            keyParts.addAll(ids)
        }
    }

    // Include selected need IDs
    selectedNeeds?.let { needsMap ->
        needsMap.values.flatten().map { it.id }.let { ids ->
            keyParts.addAll(ids)
        }
    }

    // Include weight for weight-based dishes
    weight?.let { keyParts.add(it.toString()) }

    // Include seat number for open seat orders
    seatNumber?.let { keyParts.add(it.toString()) }

    // Include open price for open price dishes
    openPrice?.let { keyParts.add(it.toString()) }

    // Sort to ensure consistent key generation
    keyParts.sort()
    // Add timestamp to ensure unique keys even with same configuration
    keyParts.add(System.currentTimeMillis().toString())

    // The timestamp is appended after sorting, so two calls with the same configuration give
    // different keys unless they land in the same millisecond. Only the parts before it are
    // order-independent.
    return EncryptUtils.encryptMD5ToString(keyParts.joinToString("_"))
}

/**
 * Generate cart key for a dish based on selected SKU, options, needs, weight, seatNumber, and openPrice
 * This is used to create unique keys for SelectedDishes based on dish configuration
 * The receiver is the dish model
 * @param selectedSku Selected SKU, can be null
 * @param selectedOptionValues Selected option values list, can be null
 * @param selectedNeedValues Selected need values list, can be null
 * @param weight Weight for weight-based dishes, can be null
 * @param seatNumber Seat number for open seat orders, can be null
 * @param openPrice Open price for open price dishes, can be null
 * @return Cart key string
 */
fun DishesModel.buildCartKey(
    selectedSku: SkuModel?,
    selectedOptionValues: List<ExtraValue>?,
    selectedNeedValues: List<ExtraValue>?,
    weight: Double?,
    seatNumber: Int?,
    openPrice: Long?
): String {
    // Without SKU, options and needs the key is the dish ID plus the plain weight, seat and open price
    if (selectedSku == null && selectedOptionValues.isNullOrEmpty() && selectedNeedValues.isNullOrEmpty()) {
        // With ID "d1", weight 1.5 and seat 2 this gives "d1_1.5_2". With none of the three it is
        // just "d1".
        return "$id${weight?.let { "_$it" } ?: ""}${seatNumber?.let { "_$it" } ?: ""}${openPrice?.let { "_$it" } ?: ""}"
    }

    // Otherwise the key is the dish ID followed by a hash of the sorted configuration parts
    val keyParts = mutableListOf<String>()

    // Unlike generateOrderKey, a null SKU is not replaced by the first SKU of the dish. An
    // explicit first SKU and a null SKU therefore give different keys.
    selectedSku?.let {
        keyParts.add(it.id)
    }

    // Add option and need IDs
    val optionAndNeedIds = mutableListOf<String>()

    // Add selected option IDs
    selectedOptionValues?.map { it.id }?.let { optionAndNeedIds.addAll(it) }

    // Add selected need IDs
    selectedNeedValues?.map { it.id }?.let { optionAndNeedIds.addAll(it) }

    // Add weight to key if present
    weight?.let { optionAndNeedIds.add(it.toString()) }

    // Add seat number to key if present (for open seat orders)
    seatNumber?.let { optionAndNeedIds.add(it.toString()) }

    // Add open price to key if present (for open price dishes)
    openPrice?.let { optionAndNeedIds.add(it.toString()) }

    // The SKU ID, option and need IDs, weight, seat and open price are sorted together, so
    // selection order does not change the hash.
    keyParts.addAll(optionAndNeedIds)
    // Sort to ensure consistent key generation
    keyParts.sort()

    // Join with underscore and hash to create shorter key
    val keyContent = keyParts.joinToString("_")
    // The key always starts with the dish ID and an underscore, and countQuantityForSeat reads the
    // dish ID back as the text before the first underscore. Dish IDs must therefore contain no
    // underscore.
    return "${id}_${EncryptUtils.encryptMD5ToString(keyContent)}"
}

/**
 * Count total quantity for a specific dish and seat combination
 * The receiver is the dish model
 * @param selectedDishes Map of selected dishes with their keys
 * @param isOpenSeatOrder Whether this is an open seat order
 * @param seatNumber Seat number for open seat orders, can be null
 * @return Total quantity for matching dishes
 */
fun DishesModel.countQuantityForSeat(
    selectedDishes: SnapshotStateMap<String, SelectedDishes>,
    isOpenSeatOrder: Boolean,
    seatNumber: Int?
): Int {
    val map = selectedDishes.filterKeys { key ->
        val dishId = if (key.indexOf("_") != -1) {
            // A key without an underscore is taken whole as the dish ID, which matches the plain
            // branch of buildCartKey.
            key.substring(0, key.indexOf("_"))
        } else {
            key
        }
        // The seat is compared only for open seat orders. A null seatNumber then matches only
        // entries without a seat.
        dishId == id && (!isOpenSeatOrder || selectedDishes[key]?.seatNumber == seatNumber)
    }
    return map.values.sumOf { it.quantity.value }
}

/**
 * Convert selected dishes into ShoppingCarDishes format
 * The receiver is the map of selected dishes
 * @return List of ShoppingCarDishes
 */
fun Map<String, SelectedDishes>.toShoppingCarDishes(): List<ShoppingCarDishes> {
     // The output follows the map's iteration order. The map key becomes the cart entry ID.
     return values.map { dish ->
        ShoppingCarDishes(
            id = dish.id,
            dishes = CarDishes(
                id = dish.dish.id,
                name = dish.dish.name,
                skuId = dish.selectedSku?.id ?: (dish.dish.sku_list?.firstOrNull()?.id ?: ""),
                is_open_price = dish.dish.is_open_price,
                open_price = dish.openPrice,
                is_weight_dishes = dish.dish.is_weight_dishes,
                weight = dish.weight,
                weight_unit = dish.dish.weight_unit,
            ),
            quantity = dish.quantity.value,
            price = dish.price.value,
            selectedSku = dish.selectedSku?.let { sku ->
                SelectedSku(
                    id = sku.id,
                    name = sku.spec.name,
                    salePrice = sku.sale_price
                )
            },
            // Convert selectedOptions (Map<String, List<ExtraValue>>) to Map<String, List<SelectedExtra>>
            selectedOptions = dish.selectedOptions?.buildSelectedExtraGroups(),
            // Convert selectedNeeds (Map<String, List<ExtraValue>>) to Map<String, List<SelectedExtra>>
            selectedNeeds = dish.selectedNeeds?.buildSelectedExtraGroups(),
            seatNumber = dish.seatNumber,
        )
    }
}

/**
 * Get total quantity of all selected dishes
 * @return Total quantity
 */
fun List<SelectedDishes>.totalQuantity(): Int {
    return sumOf { it.quantity.value }
}

/**
 * This writes parentId on the caller's ExtraValue objects. Every group must be non-empty, because
 * first() throws on an empty list.
 */
private fun Map<String, List<ExtraValue>>.buildSelectedExtraGroups(): Map<String, List<SelectedExtra>> {
    // First, set parentId on each ExtraValue from the map key
    this.forEach { (groupId, values) ->
        values.forEach { extraValue ->
            extraValue.parentId = groupId
        }
    }

    // Sort groups by group order (ascending)
    val sortedGroups = this.values.sortedWith(Comparator { a, b -> compareValues(a.first().groupOrder, b.first().groupOrder) })

    // Reconstruct map in sorted order
    val orderedMap = mutableMapOf<String, List<ExtraValue>>()
    // Each group is keyed by the parentId set above, so keys equal the original group IDs.
    // mutableMapOf keeps the groupOrder sequence.
    sortedGroups.forEach { sortedValues ->
        sortedValues.first().parentId?.let { groupId ->
            orderedMap[groupId] = sortedValues
        }
    }

    // Convert each group's ExtraValue list to SelectedExtra list, sorted by value order
    return orderedMap.mapValues { (_, values) ->
        values.sortedWith(Comparator { a, b -> compareValues(a.valueOrder, b.valueOrder) }).map { extraValue ->
            SelectedExtra(
                id = extraValue.id,
                name = extraValue.name,
                price = extraValue.sale_price
            )
        }
    }
}

/**
 * Get back combined extra models, respecting new scheme priority:
 * 1. modifier_add_ons_list (highest priority)
 * 2. extra_option_list + extra_needing_list
 * 3. empty list
 */
fun DishesModel.getAddOnExtras(): List<ExtraModel> {
    return when {
        // A non-empty modifier list is returned as is, without type rewriting, and the option and
        // needing lists are then ignored.
        modifier_add_ons_list?.isNotEmpty() == true -> modifier_add_ons_list!!
        extra_option_list?.isNotEmpty() == true || extra_needing_list?.isNotEmpty() == true -> {
            mutableListOf<ExtraModel>().apply {
                // Copies are tagged "option" or "needing" so getOptionExtras and getNeedingExtras
                // can filter on them. The source models keep their own type.
                extra_option_list?.let { addAll(it.map { extra -> extra.copy(type = "option") }) }
                extra_needing_list?.let { addAll(it.map { extra -> extra.copy(type = "needing") }) }
            }
        }
        else -> emptyList()
    }
}

/**
 * Get only needing extras
 */
fun DishesModel.getNeedingExtras(): List<ExtraModel> {
    // For dishes on the modifier list, only extras whose own type is "needing" are returned.
    return getAddOnExtras().filter { it.type == "needing" }
}

/**
 * Get only option extras
 */
fun DishesModel.getOptionExtras(): List<ExtraModel> {
    return getAddOnExtras().filter { it.type == "option" }
}

/**
 * Check if dish needs customization
 */
fun DishesModel.needsCustomization(): Boolean {
    // Any one condition is enough to require customization before adding.
    return spec_type == "multi" ||
            getAddOnExtras().isNotEmpty() ||
            is_open_price ||
            is_weight_dishes
}

/**
 * Pre-select values of a single extra based on its min_choose:
 * - If in-stock values count >= min_choose: select the first min_choose in-stock values
 * - Otherwise: select the first min_choose values regardless of stock
 * - If nothing would be selected: skip pre-selection
 */
fun ExtraModel.preselectExtra(selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>) {
    val inStockValues = values?.filter { value -> value.stock_status == "in_stock" }
    // min_choose must not exceed the number of values, or subList throws. With three values, two
    // of them in stock, min_choose 2 selects both in-stock values, while min_choose 3 selects all
    // three regardless of stock.
    val selected = if (choose_limit.min_choose <= (inStockValues?.size ?: 0)) {
        inStockValues?.subList(0, choose_limit.min_choose)
    } else {
        values?.subList(0, choose_limit.min_choose)
    }
    // A min_choose of 0, or no values, leaves the map untouched.
    if (selected.isNullOrEmpty()) return
    // Any earlier selection stored under this extra's ID is replaced.
    selectedExtras[id] = mutableStateListOf<ExtraValue>().apply { addAll(selected) }
}

/**
 * Pre-select values for each extra in the receiver list.
 * See [preselectExtra] for the min_choose rules.
 *
 * @param selectedExtras Mutable map to store selected extras
 */
fun List<ExtraModel>.preselectExtras(
    selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>
) {
    // Extras sharing an ID overwrite each other, and the last one wins.
    forEach { extra ->
        extra.preselectExtra(selectedExtras)
    }
}
