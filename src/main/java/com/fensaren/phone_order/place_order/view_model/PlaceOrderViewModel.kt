/*
 * Holds the state of the place-order screen as Compose snapshot state and changes it from
 * coroutines in viewModelScope. initData stores the route arguments, then loads the shop settings,
 * the fee flag, the local user and the menu, and finally the table code. groupDishesByCategory
 * splits the menu into three category/dish views: all, in stock and out of stock today.
 * applyFilter then points categoryList and dishesByCategory at one of those views. The cart lives
 * in selectedDishes, and addDish and the seat methods keep chooseSeatItems in step with it while
 * order-by-seat is on. Table-code and diner-count changes go through the repositories, and
 * printing a temporary code is handed to the inherited printer logic.
 */
package com.fensaren.phone_order.place_order.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.model.DishesCategory
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.exception.GeneratedCodeLimitException
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.ext.isNotDefaultName
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.model.AttrModel
import com.fensaren.phone_order.place_order.model.SelectedDishes

import app.format.MoneyFormatter

import order.cart.buildCartKey
import order.cart.calculateDishPrice
import order.cart.calculateOpenPriceDishPrice
import order.cart.generateOrderKey
import order.cart.getNeedingExtras
import order.cart.getOptionExtras
import order.cart.groupBySeat
import order.cart.preselectExtras

import app.order.state.OrderEventBus
import com.fensaren.phone_common.model.EventModel
import events.AppEventBus

import kotlinx.coroutines.launch

/**
 * Only tableRepository and printerRepository are visible to the package as internal; the other
 * repositories stay private, and cloudPrinterRepository is only passed on to the base class.
 */
class PlaceOrderViewModel(
    private val dishesRepository: DishesRepository,
    private val userRepository: UserRepository,
    internal val tableRepository: TableRepository,
    internal val printerRepository: PrinterRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    cloudPrinterRepository: CloudPrinterRepository
) : PrinterBaseViewModel(
    printerRepository,
    cloudPrinterRepository,
    userRepository,
    shopRepository,
    null,
    tableRepository,
    null
) {
    /**
     * Read from local storage in initData. Its shopId feeds the menu, cache and table-code calls,
     * which use an empty shop id while it is null.
     */
    var currentUser: User? = null
    /**
     * Null or blank means no order exists yet, so diner-count changes stay local; otherwise they
     * are sent to the server.
     */
    var orderId: String? = null
        private set
    /**
     * Seat quantities passed in for an existing order; buildChooseSeatList adds them to the cart
     * quantities of the same seat.
     */
    private var chooseSeatList: ArrayList<ChooseSeatItemModel>? = null
    /**
     * Null until initShopModuleSetting reads the cache; changeOrderType checks its service method.
     */
    private var shopSetting: ShopSettingModel? = null
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * Empty when no table is chosen, in which case loadTableCode does nothing; self-delivery and
     * non in-store types reset it.
     */
    var tableId = ""
        private set
    var tableName = ""
        private set

    /**
     * Holds values such as "in-store", "take-away", "self_delivery" and "bar_tab"; initData sets
     * "in-store" when none is given.
     */
    val orderType = mutableStateOf("")

    val deliveryPlatform = mutableStateOf<DeliveryPlatformModel?>(null)

    /**
     * Any value other than the three listed, including "in-store" and "", shows the dine-in icon.
     */
    val orderTypeIcon: Int
        get() {
            return when {
                orderType.value == "take-away" -> R.drawable.ic_order_type_take_away
                orderType.value == "self_delivery" -> R.drawable.ic_order_type_delivery
                orderType.value == "bar_tab" -> R.drawable.ic_order_type_bar_tab
                else -> R.drawable.ic_order_type_dine_in
            }
        }

    /**
     * Empty for every other order type, so the table name is shown only for in-store orders.
     */
    val tableNameIfInStore: String
        get() {
            return if (orderType.value == "in-store") tableName else ""
        }

    /**
     * Set back to null at the start of each loadTableCode request and filled only when the request
     * succeeds.
     */
    val tableCode = mutableStateOf<TableCodeModel?>(null)
    /**
     * Loading while a temporary code is generated or cleared, and set to Completed on both success
     * and failure.
     */
    val codeLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val printingState = mutableStateOf(false)
    val errorState = mutableStateOf(false)

    val dishSearch = mutableStateOf("")

    /**
     * Rebuilt from allDishesMap on each searchDishes call, holding each dish id at most once.
     */
    val searchResults = mutableStateListOf<DishesModel>()

    /**
     * Points at one of the private category lists chosen by applyFilter; null until the menu first
     * loads.
     */
    val categoryList = mutableStateOf<List<DishesCategory>?>(null)
    val dishesByCategory = mutableStateOf<Map<String, List<DishesModel>>?>(null)

    /**
     * Only categories that have at least one dish in the menu response, kept in response order.
     */
    private val allCategories = mutableStateListOf<DishesCategory>()
    private val outOfStockTodayCategories = mutableStateListOf<DishesCategory>()
    private val inStockCategories = mutableStateListOf<DishesCategory>()

    /**
     * Maps category id to dishes with delisted dishes removed; the in-stock and out-of-stock-today
     * maps keep only dishes with that exact status.
     */
    private val allDishesMap = mutableStateMapOf<String, List<DishesModel>>()
    private val outOfStockTodayDishes = mutableStateMapOf<String, List<DishesModel>>()
    private val inStockDishes = mutableStateMapOf<String, List<DishesModel>>()

    /**
     * Maps the flat list row of each category header to its category id, filled in ascending row
     * order by groupDishesByCategory.
     */
    private val categoryIndexes = mutableMapOf<Int, String>()

    /**
     * Follows the scroll position through updateCurrentCategory and resets to the first shown
     * category on each applyFilter.
     */
    val currentCategoryId = mutableStateOf("")

    /**
     * The cart, keyed by buildCartKey; two additions with the same dish, sku, extras, weight, seat
     * and open price share one entry.
     */
    val selectedDishes = mutableStateMapOf<String, SelectedDishes>()

    /**
     * The dish open in the detail picker, together with its quantity, sku and extras; selectDish
     * resets all four.
     */
    val selectedDish = mutableStateOf<DishesModel?>(null)
    val selectedDishQuantity = mutableStateOf(0)
    val selectedSku = mutableStateOf<SkuModel?>(null)

    /**
     * Maps each extra group id to the values chosen in that group, as edited by updateExtraValue;
     * a group with no chosen values has no key.
     */
    val selectedOptions = mutableStateMapOf<String, SnapshotStateList<ExtraValue>>()
    val selectedNeeds = mutableStateMapOf<String, SnapshotStateList<ExtraValue>>()

    /**
     * Display filter applied on top of the full menu data.
     * "" = 全部, "in_stock" = 有货,
     * "out_of_stock_today" = 今日售罄. The filtered maps (categoryList / dishesByCategory)
     * are derived from these sources upon changing the filter.
     */
    val dishFilter = mutableStateOf("")

    var refreshing by mutableStateOf(false)

    val tableCodeEmpty = mutableStateOf(false)

    val selfDelivery = mutableStateOf(false)

    /** Whether the shop requires entering the number of guests on the place-order page
     *  (maps to `order_setting.requires_guest_count`). */
    val requiresGuestCount = mutableStateOf(false)

    /**
     * Number of diners at the table.
     */
    val peopleDiningNumber = mutableStateOf<Int?>(null)

    /**
     * Whether the shop enables "order by seat" (maps to `order_setting.order_by_seat`).
     */
    val orderBySeat = mutableStateOf(false)

    /**
     * The seat number currently selected on the place-order page.
     */
    val selectedSeatNumber = mutableStateOf<Int?>(null)

    /**
     * One entry per seat, from 1 up to the diner count, rebuilt by buildChooseSeatList.
     */
    val chooseSeatItems = mutableStateListOf<ChooseSeatItemModel>()

    /**
     * Stays true until the coroutine in initData reads the shop's fee flag.
     */
    var isFeeV2 = true

    fun initData(
        tableId: String?,
        tableName: String?,
        peopleDiningNumber: Int?,
        orderType: String?,
        platform: DeliveryPlatformModel?,
        orderId: String?,
        existSeatList: ArrayList<ChooseSeatItemModel>?
    ) {
        // A null or empty type falls back to in-store.
        this.orderType.value = if (orderType.isNullOrEmpty()) {
            "in-store"
        } else {
            orderType
        }
        this.tableId = tableId ?: ""
        this.tableName = tableName ?: ""
        this.peopleDiningNumber.value = peopleDiningNumber
        this.deliveryPlatform.value = platform
        this.orderId = orderId
        // These fields are set before the coroutine starts, because initShopModuleSetting may call
        // buildChooseSeatList, which reads the diner count and chooseSeatList.
        this.chooseSeatList = existSeatList

        viewModelScope.launch {
            loadState.value = LoadState.Loading

            // Shop settings load first, so requiresGuestCount and orderBySeat are known before the
            // menu appears.
            initShopModuleSetting()

            isFeeV2 = shopRepository.isFeeV2()

            // The user must be read before getAllDishes, whose request uses the user's shop id.
            currentUser = userRepository.getUserInfoFromLocal()?.user

            getAllDishes()

            // Error covers both a failed request and a menu whose categories are all empty, since
            // neither case fills allCategories.
            loadState.value =
                if (allCategories.isNotEmpty() && allDishesMap.isNotEmpty()) LoadState.Completed else LoadState.Error

            //update shop dishes cache
            val hasCache = dishesRepository.getNewAllDishesCache(currentUser?.shopId ?: "") != null
            // The cache is refreshed only when one already exists for the shop.
            if (hasCache) {
                dishesRepository.updateNewAllDishesCache(currentUser?.shopId ?: "")
            }
            // Runs last and returns at once when no table id was given.
            loadTableCode()
        }
    }

    /**
     * Selects a dish and preselects its sku and extras
     * @param dish DishesModel
     */
    fun selectDish(dish: DishesModel) {
        selectedDish.value = dish
        selectedDishQuantity.value = 1
        // Prefers the default sku that is in stock, then the first in-stock sku; null when none is
        // in stock or the dish has no sku list.
        selectedSku.value =
            dish.sku_list?.find { it.spec.is_default && it.stock_status == "in_stock" }
                ?: dish.sku_list?.firstOrNull { it.stock_status == "in_stock" }
        // Cleared before preselection so the choices from the previous dish do not carry over.
        selectedOptions.clear()
        selectedNeeds.clear()

        dish.extra_option_list?.preselectExtras(selectedOptions)
        dish.extra_needing_list?.preselectExtras(selectedNeeds)
    }

    /**
     * Once the seat selection is enabled, the order list and quantities of each seat are assembled based on the "number of guests" entered above,
     * for display in the "Seat Selection" section.
     */
    fun buildChooseSeatList() {
        // A null count counts as zero. With zero or fewer diners the method returns before
        // clearing, so the earlier seat items stay.
        val diners = peopleDiningNumber.value ?: 0
        if (diners <= 0) return
        chooseSeatItems.clear()
        // cart dishes grouped by seat number
        val dishesBySeat = selectedDishes.values.toList().groupBySeat()
        for (seat in 1..diners) {
            val inSeatDishesList = dishesBySeat[seat.toString()]
            // Sums the quantities on that seat. For example, cart lines of 2 and 1 on seat 2 with
            // a server count of 4 give 7.
            val total = inSeatDishesList?.fold(0) { acc, d -> acc + d.quantity.value } ?: 0
            val serverInitial = chooseSeatList
                ?.firstOrNull { it.seatNumber == seat }
                ?.dishQuantity ?: 0
            chooseSeatItems.add(ChooseSeatItemModel(seat, dishQuantity = total + serverInitial))
        }
    }

    private suspend fun initShopModuleSetting() {
        // Any missing cache stops here and leaves the guest-count and seat flags false.
        shopSetting = shopRepository.getShopSettingCache() ?: return
        // Guest count and seat ordering apply only under eat_first_pay_later.
        if (shopSetting?.setting?.service_method != "eat_first_pay_later") return
        val operateSetting = shopRepository.getShopOperateSettingCache() ?: return
        val settings = operateSetting.order_setting
        requiresGuestCount.value = settings?.requires_guest_count == true
        orderBySeat.value = settings?.order_by_seat == true
        // Seat 1 is preselected when seat ordering is on.
        if (orderBySeat.value) {
            selectedSeatNumber.value = 1
            buildChooseSeatList()
        }
    }

    /**
     * addDish event
     * @param operateType (Add, Sub)
     * @param dish DishesModel
     */
    fun addDish(
        operateType: DishesOperate,
        addQuantity: Int? = null,
        openPrice: Long? = null,
        // for 現量
        weight: Double? = null,
        dish: DishesModel,
        selectedSku: SkuModel? = null,
        selectedOptions: Map<String, List<ExtraValue>>? = null,
        selectedNeeds: Map<String, List<ExtraValue>>? = null,
        seatNumber: Int? = null,
    ) {
        // Extras are flattened across groups for the key and the price, while the grouped maps are
        // kept on the stored item.
        val allOptions = selectedOptions?.values?.flatten()
        val allNeeds = selectedNeeds?.values?.flatten()
        val cartKey = dish.buildCartKey(selectedSku, allOptions, allNeeds, weight, seatNumber, openPrice)
        // An existing entry only changes its quantity; its sku, extras and price stay as they were
        // when first added.
        val existingDish = selectedDishes[cartKey]

        if (existingDish != null) {
            when (operateType) {
                DishesOperate.Add -> {
                    // Adds addQuantity, or 1 when it is null.
                    existingDish.quantity.value += addQuantity ?: 1
                }

                DishesOperate.Sub -> {
                    // Sub always takes away exactly one, whatever addQuantity is, and removes the
                    // entry instead of letting it reach zero.
                    if (existingDish.quantity.value == 1) {
                        selectedDishes.remove(cartKey)
                    } else {
                        existingDish.quantity.value -= 1
                    }
                }

                else -> {}
            }

            // Seat totals are rebuilt after every cart change while order-by-seat is on.
            if (orderBySeat.value) buildChooseSeatList()
            return
        }

        // Sub on a dish that is not in the cart changes nothing.
        if (operateType == DishesOperate.Add) {
            // deep copy
            val newSku = selectedSku?.copy()
            val newOptions = selectedOptions?.mapValues { entry -> entry.value.map { it.copy() } }
            val newNeeds = selectedNeeds?.mapValues { entry -> entry.value.map { it.copy() } }

            // A given open price replaces the sku price in the calculation.
            val price = if (openPrice != null) {
                dish.calculateOpenPriceDishPrice(openPrice, allOptions, allNeeds, weight)
            } else {
                dish.calculateDishPrice(selectedSku, allOptions, allNeeds, weight)
            }
            // The order key is built from the copies, while the map key stays the cart key.
            val finalOrderKey =
                dish.generateOrderKey(newSku, newOptions, newNeeds, weight, seatNumber, openPrice)
            val selectedItem = SelectedDishes(
                finalOrderKey,
                dish,
                newSku,
                newOptions,
                newNeeds,
                mutableStateOf(price),
                mutableStateOf(addQuantity ?: 1),
                openPrice,
                weight,
                seatNumber,
            )
            // just add the new item
            selectedDishes[cartKey] = selectedItem
        }

        if (orderBySeat.value) buildChooseSeatList()
    }

    /**
     * Printing runs in its own coroutine, so generateAndPrintTemporaryCode does not wait for it.
     */
    private fun printTemporaryCode(tableCodeModel: GenerateTableCodeModel) {
        viewModelScope.launch {
            printTemporaryCodeJob(tableCodeModel)
        }
    }

    fun updateOpenPrice(
        openPrice: String,
        weight: Double?,
        dish: DishesModel,
        selectedSku: SkuModel?,
        selectedOptions: Map<String, List<ExtraValue>>?,
        selectedNeeds: Map<String, List<ExtraValue>>?,
        seatNumber: Int?,

        ): Long {
        val allOptions = selectedOptions?.values?.flatten()
        val allNeeds = selectedNeeds?.values?.flatten()
        // The entered text is parsed into the same Long amount used for open prices.
        val currentOpenPrice = MoneyFormatter.parseAmount(openPrice)
        // The key includes the parsed price, so only an entry already keyed by that price is
        // updated; the price is returned whether or not an entry was found.
        val cartKey =
            dish.buildCartKey(selectedSku, allOptions, allNeeds, weight, seatNumber, currentOpenPrice)
        val existingDish = selectedDishes[cartKey]
        val price =
            dish.calculateOpenPriceDishPrice(currentOpenPrice, allOptions, allNeeds, weight)

        existingDish?.price?.value = price
        existingDish?.openPrice = currentOpenPrice

        return price
    }

    /**
     * Re-pulls the latest menu and removes the given dishes from the cart.
     */
    fun removeOutOfStockDishes(dishesIds: Array<String>) {
        // The reload runs in a coroutine while the removal below runs at once, so these dishes
        // leave the cart before the new menu arrives.
        viewModelScope.launch {
            getAllDishes()
        }
        val iterator = selectedDishes.entries.iterator()
        while (iterator.hasNext()) {
            // Removal goes by dish id, so every cart line of a listed dish goes, whatever its sku,
            // extras or seat.
            if (dishesIds.contains(iterator.next().value.id)) {
                iterator.remove()
            }
        }
    }

    /**
     * addPerson event
     */
    fun addSeat() {
        // A null count is treated as one, so the first added seat makes two.
        val people = (peopleDiningNumber.value ?: 1) + 1

        if (orderId.isNullOrBlank()) {
            // no order yet, only update locally
            this.peopleDiningNumber.value = people
            buildChooseSeatList()
        } else {
            viewModelScope.launch {
                // The count is set before the request; the order event, the toast and the seat
                // rebuild happen only when the request succeeds.
                this@PlaceOrderViewModel.peopleDiningNumber.value = people

                val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""

                val apiResult =
                    orderRepository.updateNumberOfDiners(orderId!!, shopId, people)
                if (apiResult.isSuccess) {
                    OrderEventBus.emitOrder(orderId)
                    ToastUtils.showShort(R.string.common_success)
                    buildChooseSeatList()
                }
            }
        }
    }

    fun updateCurrentCategory(currentMiddleIndex: Int) {

        /*
        Find the category index closest to the given middle index
         */
        for ((indexKey, _) in categoryIndexes) {
            // categoryIndexes iterates in insertion order, which is ascending. This picks the
            // last category header at or before the middle index, the category that holds that
            // row. With keys 0, 4, 9 and middle 5, the result is the category at 4. An empty map
            // leaves the id unchanged.
            if (indexKey > currentMiddleIndex) {
                break
            }
            currentCategoryId.value = categoryIndexes[indexKey] ?: ""
        }
    }

    //region 搜索
    fun searchDishes(dishSearch: String) {
        this.dishSearch.value = dishSearch
        // An empty search matches every dish. Name matching ignores case but code matching does
        // not, and a dish listed in several categories appears once.
        searchResults.clear()

        //TODO search pinyin
        val results = allDishesMap.values.map { dishes ->
            dishes.filter { dish ->
                if (dish.name.contains(
                        dishSearch, ignoreCase = true
                    ) || dish.dishes_code.contains(dishSearch)
                ) {
                    return@filter true
                } else {
                    return@filter false
                }
            }
        }.flatten().distinctBy { it.id }

        searchResults.addAll(results)
    }
    //endregion


    //region 配送平台
    fun setDeliveryPlatform(delivery: DeliveryPlatformModel) {
        // Completes the self-delivery choice started in changeOrderType; the table and diner count
        // are cleared because delivery orders have no table.
        orderType.value = "self_delivery"
        deliveryPlatform.value = delivery
        tableId = ""
        tableName = ""
        peopleDiningNumber.value = null
    }
    //endregion


    fun changePeopleDiningNumber(diningNumber: Int) {

        // With no order yet, the count changes only locally and no request is sent.
        if (orderId.isNullOrBlank()) {
            peopleDiningNumber.value = diningNumber
        } else {
            viewModelScope.launch {
                peopleDiningNumber.value = diningNumber

                val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
                val apiResult =
                    orderRepository.updateNumberOfDiners(orderId!!, shopId, diningNumber)
                if (apiResult.isSuccess) {
                    OrderEventBus.emitOrder(orderId)
                    ToastUtils.showShort(R.string.common_success)
                }
            }
        }
    }

    /**
     * updateExtraValue event
     */
    fun updateExtraValue(extraType: ExtraType, extra: ExtraModel, extraValue: ExtraValue) {

        // Values that are not in stock cannot be toggled at all.
        if (extraValue.stock_status != "in_stock") {
            return
        }

        val currentSelectedExtras = when (extraType) {
            ExtraType.Options -> selectedOptions
            ExtraType.Needs -> selectedNeeds
        }

        val extras = currentSelectedExtras[extra.id]

        if (extras == null) {
            // The first value chosen in a group creates that group's list.
            currentSelectedExtras[extra.id] = mutableStateListOf(extraValue)
        } else {
            val selectedExtraValue = extras.find { it.id == extraValue.id }
            if (selectedExtraValue != null) {
                // A chosen value is removed only while more than min_choose are selected; with
                // min_choose 1 and one value chosen, the tap is ignored.
                if (extra.choose_limit.min_choose < extras.size) {
                    extras.removeAll { it.id == extraValue.id }
                    if (extras.isEmpty()) currentSelectedExtras.remove(extra.id)
                }
            } else {
                //is single select mode, remove the previous selected item
                if (extra.choose_limit.max_choose == 1) {
                    // In single-select mode the tap replaces the previous value.
                    extras.clear()
                }

                // A new value is added only while fewer than max_choose are chosen; with
                // max_choose 2 and two values chosen, a third tap does nothing.
                if (extra.choose_limit.max_choose > extras.size) {
                    extras.add(extraValue)
                }
            }
        }
    }


    private fun groupDishesByCategory(dishes: List<CategorizedDishesModel>) {
        // Every derived collection is cleared first, so a reload starts from an empty state.
        allCategories.clear()
        allDishesMap.clear()
        inStockCategories.clear()
        inStockDishes.clear()
        outOfStockTodayCategories.clear()
        outOfStockTodayDishes.clear()
        categoryIndexes.clear()
        dishes.forEachIndexed { index, model ->
            if (!model.dishes_list.isNullOrEmpty()) {

                allCategories.add(DishesCategory(model.category_id, model.name))

                // Each header takes one row ahead of its dishes: the count of earlier non-delisted
                // dishes plus index. With 3 and 2 dishes at indexes 0 and 1, the keys are 0 and 4.
                // index also counts response entries skipped above for being empty.
                val listIndex = allDishesMap.values.map { it.size }.sum() + index

                categoryIndexes[listIndex] = model.category_id

                allDishesMap[model.category_id] =
                    model.dishes_list.orEmpty().filter { it.stock_status != "delisted" }
            }


            // A category enters a stock view only when it holds a dish with that exact status.
            model.dishes_list?.filter { it.stock_status == "in_stock" }
                ?.takeIf { it.isNotEmpty() }?.let {
                    inStockCategories.add(DishesCategory(model.category_id, model.name))
                    inStockDishes[model.category_id] =
                        it
                }


            model.dishes_list?.filter { it.stock_status == "out_of_stock_today" }
                ?.takeIf { it.isNotEmpty() }?.let {
                    outOfStockTodayCategories.add(DishesCategory(model.category_id, model.name))
                    outOfStockTodayDishes[model.category_id] =
                        it
                }
        }

        // Stamps each extra value with its group position and its position within the group, for
        // options and needs alike.
        allDishesMap.values.forEach { dishes ->
            dishes.forEach { dish ->
                dish.getOptionExtras().forEachIndexed { groupIndex, extra ->
                    extra.values?.forEachIndexed { valueIndex, value ->
                        value.groupOrder = groupIndex
                        value.valueOrder = valueIndex
                    }
                }

                dish.getNeedingExtras().forEachIndexed { groupIndex, extra ->
                    extra.values?.forEachIndexed { valueIndex, value ->
                        value.groupOrder = groupIndex
                        value.valueOrder = valueIndex
                    }
                }
            }
        }

        // Resets the display to the full menu after every reload, dropping any filter that was
        // set.
        applyFilter("")
    }


    //region 改变下单模式
    fun changeOrderType(orderType: String) {
        if (orderType == "self_delivery") {
            // Self-delivery only raises a flag here; orderType changes when setDeliveryPlatform is
            // called with a platform.
            selfDelivery.value = true
        } else {
            this.orderType.value = orderType
            deliveryPlatform.value = null

            if (shopSetting?.setting?.service_method == "eat_first_pay_later") {
                if (orderType == "in-store") {
                    // In-store under eat_first_pay_later asks for a table through the app event
                    // bus, and the table is left as it is until one is chosen.
                    AppEventBus.events.tryEmit(EventModel("select_table"))
                } else {
                    // Every other type drops the table and the diner count.
                    tableId = ""
                    tableName = ""
                    peopleDiningNumber.value =
                        null
                }
            }
        }
    }
    //endregion


    //region 桌码相关
    fun clearTemporaryCode() {
        viewModelScope.launch {
            codeLoadState.value = LoadState.Loading
            val response =
                tableRepository.clearTemporaryCode(currentUser?.shopId ?: "", tableId)
            // Success and failure both finish loading and reload the code; only the toast differs
            // between them.
            if (response.isSuccess) {
                codeLoadState.value = LoadState.Completed
                loadTableCode()
                ToastUtils.showShort(R.string.common_success)
            }

            if (response.isFailure) {
                codeLoadState.value = LoadState.Completed
                loadTableCode()
                ToastUtils.showShort(R.string.common_fail)
            }
        }
    }
    //endregion


    //region 选择Sku
    fun selectSku(sku: SkuModel) {
        // Skus that are not in stock are ignored.
        if (sku.stock_status == "in_stock") selectedSku.value = sku
    }
    //endregion

    //region Change the display filter
    fun applyFilter(filter: String) {
        dishFilter.value = filter
        // The state holds the source list or map itself, so it shows any later change to that
        // source.
        categoryList.value = when (filter) {
            "in_stock" -> inStockCategories
            "out_of_stock_today" -> outOfStockTodayCategories
            else -> allCategories // Show all data by default
        }
        dishesByCategory.value = when (filter) {
            "in_stock" -> inStockDishes
            "out_of_stock_today" -> outOfStockTodayDishes
            else -> allDishesMap
        }
        // Empty when the chosen view has no categories.
        currentCategoryId.value = categoryList.value?.firstOrNull()?.id ?: ""
    }
    //endregion

    //region Get attribute (specification) names

    fun getSelectedAttrNames(
        selectedSku: SkuModel?,
        selectedOptions: Map<String, List<ExtraValue>>?,
        selectedNeeds: Map<String, List<ExtraValue>>?
    ): List<String> {
        // The order is sku, then options, then needs. The sku name is left out when
        // isNotDefaultName rejects it, and each need carries its formatted sale price.
        val attributes = mutableListOf<String>()
        //sku
        if (selectedSku != null && selectedSku.spec.name.isNotDefaultName()) attributes += selectedSku.spec.name
        //option
        selectedOptions?.let { options ->
            attributes += options.values.flatten().map { it.name }
        }
        //need
        selectedNeeds?.let { needs ->
            attributes += needs.values.flatten()
                .map { "${it.name} ${MoneyFormatter.formatAmount(it.sale_price)}" }
        }
        return attributes
    }

    fun getSelectedAttrs(
        selectedSku: SkuModel?,
        selectedOptions: Map<String, List<ExtraValue>>?,
        selectedNeeds: Map<String, List<ExtraValue>>?
    ): List<AttrModel> {

        // Follows the same order and rules as getSelectedAttrNames, with the price in its own
        // field.
        val attributes = mutableListOf<AttrModel>()
        //sku
        if (selectedSku != null && selectedSku.spec.name.isNotDefaultName()) attributes += AttrModel(selectedSku.spec.name)
        //option
        selectedOptions?.let { options ->
            attributes += options.values.flatten().map { AttrModel(it.name) }
        }
        //need
        selectedNeeds?.let { needs ->
            attributes += needs.values.flatten().map {
                AttrModel(
                    it.name, MoneyFormatter.formatAmount(it.sale_price)
                )
            }
        }
        return attributes
    }
    //endregion

    //region 获取全部餐品菜单
    private suspend fun getAllDishes() {
        // On failure nothing changes, so the previous menu stays in place.
        dishesRepository.getNewAllDishes(currentUser?.shopId ?: "").onSuccess {
            groupDishesByCategory(it.items)
        }
    }
    //endregion

    //region 获取台码
    fun loadTableCode() {
        if (tableId.isNotEmpty()) {
            viewModelScope.launch {
                // Cleared first so an old code is not shown while the request runs; it stays null
                // if the request fails.
                tableCode.value = null
                val response = tableRepository.getTableCode(tableId)
                if (response.isSuccess) {
                    tableCode.value = response.getOrThrow()
                }
            }
        }
    }

    fun generateAndPrintTemporaryCode() {
        viewModelScope.launch {
            codeLoadState.value = LoadState.Loading
            // Asks for one temporary code for the current table.
            val temporaryCodeResult = tableRepository.generateTableCode(
                currentUser?.shopId ?: "", "temporary", 1, tableId
            )
            if (temporaryCodeResult.isSuccess) {
                val temporaryCodeModel = temporaryCodeResult.getOrThrow()
                codeLoadState.value = LoadState.Completed
                // The code display is refreshed and printing starts only after a successful
                // generation.
                loadTableCode()
                printTemporaryCode(temporaryCodeModel)
            }
            temporaryCodeResult.exceptionOrNull()?.let {
                codeLoadState.value = LoadState.Completed
                loadTableCode()
                // A limit error gets its own message; any other failure shows the general failure
                // text.
                if (it is GeneratedCodeLimitException) {
                    ToastUtils.showLong(R.string.code_add_limit)
                } else {
                    ToastUtils.showLong(R.string.common_fail)
                }
            }
        }
    }

    fun checkOrderIdEmpty() {
        // Only an empty string sets the flag; a null order id leaves it unchanged.
        if (orderId?.isEmpty() == true) {
            tableCodeEmpty.value = true
        }
    }
    //endregion

    //region menu:order linkage
    fun getCategoryIndex(categoryId: String): Int {
        // Returns the row of the first header with this category id, or 0, the first row, when the
        // id is unknown.
        categoryIndexes.forEach { (k, v) ->
            if (v == categoryId) {
                return k
            }
        }
        return 0
    }
    //endregion
}
