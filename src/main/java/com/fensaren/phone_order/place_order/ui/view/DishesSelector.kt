/*
 * Lets the user choose a dish's spec, add-on options and needs, quantity, typed open price and
 * weight, then adds the dish to the cart through PlaceOrderViewModel. The main DishesSelector
 * reads the current dish, SKU and selection maps from the view model. It keeps the price and
 * weight text locally and recomputes a line total whenever any input changes. An AnimatedContent
 * swaps the scrolling options panel for a number keypad while a price or weight field is active.
 * Confirming calls viewModel.addDish and then the caller's onConfirm. The file also holds the
 * menu's plus/minus control and the spec button used on menu rows.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.google.accompanist.flowlayout.FlowRow
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ScreenUtils
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.NumberKeyboard
import com.fensaren.phone_common.ui.view.PriceInput
import com.fensaren.phone_common.ui.view.WeightInput
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import order.cart.calculateDishPrice
import order.cart.calculateOpenPriceDishPrice
import order.cart.getAddOnExtras
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Full selection sheet for the view model's currently selected dish. Nothing below the outer
 * column is drawn while selectedDish is null. Price and weight are edited as text and parsed with
 * MoneyFormatter only when a total is computed or the dish is added.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun DishesSelector(
    onConfirm: () -> Unit
) {
    // Half of ScreenUtils.getScreenHeight(), read as pixels and converted to dp, gives the fixed height of the options
    // panel below.
    val panelHeight = with(LocalDensity.current) {
        (ScreenUtils.getScreenHeight() / 2).toDp()
    }

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this sheet
    // reads and writes the same selection state as other composables under that owner.
    val viewModel: PlaceOrderViewModel = viewModel()
    // These locals are read during composition and passed unchanged to every helper and callback
    // below, so all of them act on the same dish and SKU.
    val selectedDish = viewModel.selectedDish.value
    val selectedSku = viewModel.selectedSku.value

    // Both maps are keyed by extra id and hold the values chosen for that extra; DishExtraOption
    // and DishExtraNeed look selections up this way.
    val selectedOptions = viewModel.selectedOptions
    val selectedNeeds = viewModel.selectedNeeds

    // Holds the line total in minor units: the view model's updateOpenPrice result times the
    // quantity. For example, a result of 1200 with quantity 3 gives 3600.
    val dishTotalPrice = remember { mutableStateOf(0L) }
    var showPriceInput by remember { mutableStateOf(false) }
    var priceText by remember { mutableStateOf("") }
    var showWeightInput by remember { mutableStateOf(false) }
    var weightText by remember { mutableStateOf("") }
    // While an edited flag is false, the first keypad press replaces the prefilled text instead of
    // appending to it. For example, with priceText "12" from the sale price, pressing 5 gives "5",
    // and then pressing 0 gives "50".
    var priceEdited by remember { mutableStateOf(false) }
    var weightEdited by remember { mutableStateOf(false) }

    // Sends the dish to the cart with the current quantity, parsed price and seat number. The
    // weight is parsed from weightText only for weight dishes and is 0.0 otherwise. onDone runs
    // even when dish is null, so the sheet still closes.
    fun addDish(
        dish: DishesModel?,
        onDone: () -> Unit,
        model: PlaceOrderViewModel,
        sku: SkuModel?,
        options: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
        needs: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>
    ) {
        if (dish != null) {
            val isWeight = dish.is_weight_dishes
            model.addDish(
                DishesOperate.Add,
                model.selectedDishQuantity.value,
                MoneyFormatter.parseAmount(priceText),
                if (isWeight)
                    MoneyFormatter.parseNumber(weightText, MoneyFormatter.decimalPlaces).toDouble() else 0.0,
                dish,
                sku,
                options,
                needs,
                model.selectedSeatNumber.value)
        }
        onDone.invoke()
    }

    // Recomputes dishTotalPrice from the current price text, weight text and selections. When dish
    // is null it returns without changing anything, so the previous total stays on screen. The
    // weight is parsed even for dishes that are not weighed.
    fun refreshDishTotal(
        dish: DishesModel?,
        model: PlaceOrderViewModel,
        sku: SkuModel?,
        options: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
        needs: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>
    ) {
        if (dish != null) {
            val weight = MoneyFormatter.parseNumber(weightText, MoneyFormatter.decimalPlaces).toDouble()
            dishTotalPrice.value = model.updateOpenPrice(priceText, weight, dish, sku, options, needs, model.selectedSeatNumber.value) * model.selectedDishQuantity.value.toLong()
        }
    }

    // Falls back to 0 when no SKU is selected, so the prefilled price text then shows zero.
    val salePrice = selectedSku?.sale_price ?: 0L
    // Runs on first composition and again whenever viewModel.refreshing changes. It closes both
    // keypads, clears both edited flags, prefills the price from the SKU and the weight with 1.0
    // at MoneyFormatter.decimalPlaces, and recomputes the total.
    LaunchedEffect(viewModel.refreshing) {
        showPriceInput = false
        priceEdited = false
        weightEdited = false
        showWeightInput = false
        priceText = MoneyFormatter.formatAmount(salePrice, hideTailZero = true)
        weightText = MoneyFormatter.formatDouble(1.0, MoneyFormatter.decimalPlaces)
        refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
    }
    val selectedSpecId = selectedSku?.spec?.id
    // Switching spec discards any typed price and prefills the new SKU's sale price. The typed
    // weight is kept.
    LaunchedEffect(selectedSpecId) {
        priceEdited = false
        priceText = MoneyFormatter.formatAmount(salePrice, hideTailZero = true)
    }
    // The flattened lists are compared by content, so this effect reruns whenever the spec or any
    // chosen option or need changes, and the total follows the selection.
    LaunchedEffect(
        selectedSpecId,
        selectedOptions.values.flatten(),
        selectedNeeds.values.flatten()
    ) {
        refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
    }

    // Tapping the sheet closes whichever keypad is open and shows the options panel again.
    Column (modifier = Modifier
        .fillMaxWidth()
        .clickableNoIndication {
            showPriceInput = false
            showWeightInput = false
        }
    ) {
        if (selectedDish != null) {
            Text(
                selectedDish.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 24.dp, end = 16.dp),
                style = AppTypography.titleStyle().copy(
                    color = AppColors.textColor()
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            Text(
                selectedDish.description.orEmpty(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 12.dp, end = 16.dp),
                style = AppTypography.descriptionStyle().copy(
                    color = AppColors.secondaryTextColor()
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // The displayed unit price uses the typed price parsed to minor units. A quantity
            // change is written to the view model before the total is recomputed, because
            // refreshDishTotal reads the quantity from the view model.
            SelectorPriceAndOperate(
                viewModel.selectedDishQuantity.value,
                selectedOptions,
                selectedNeeds,
                selectedDish,
                selectedSku,
                MoneyFormatter.parseAmount(priceText)
            ) {
                viewModel.selectedDishQuantity.value = it
                refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
            }
            // The price field appears only for open-price dishes. Opening it closes the weight
            // keypad, so at most one of the two fields is active.
            if (selectedDish.is_open_price) {
                PriceInput(
                    amount = priceText,
                    active = showPriceInput,
                    specActive = priceEdited,
                    onClick = {
                        showWeightInput = false
                        showPriceInput = true
                    }
                )
            }
            // The weight field appears only for weight dishes and, like the price field, closes
            // the other keypad when tapped.
            if (selectedDish.is_weight_dishes) {
                WeightInput(
                    amount = weightText,
                    unit = selectedDish.weight_unit,
                    active = showWeightInput,
                    onClick = {
                        showPriceInput = false
                        showWeightInput = true
                    }
                )
            }
            SelectDishTotalPrice(dishTotalPrice.value)

            // The target state is true while either keypad is open. The two contents crossfade
            // over 500 ms.
            AnimatedContent(
                targetState = showPriceInput || showWeightInput,
                transitionSpec = {
                    ContentTransform(fadeIn(animationSpec = tween(500)), fadeOut(animationSpec = tween(500)))
                }
            ) { keypadOpen ->
                if (!keypadOpen) {
                    // The panel has a fixed height of half the screen. The weighted inner column
                    // scrolls, while the chosen-attributes line and the confirm bar stay pinned at
                    // the bottom.
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .height(panelHeight)
                    ) {
                        Column(modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 24.dp)
                        ) {
                            // Spec chips are shown only when spec_type is "multi". Other dishes
                            // use whatever SKU is already selected.
                            if (selectedDish.spec_type == "multi") {
                                DishSkuSpec(selectedDish, selectedSku, viewModel)
                            }
                            val list = selectedDish.getAddOnExtras()
                            for (extra in list) {
                                // Extras of type "needing" are drawn with their price and stored
                                // in selectedNeeds. Every other type goes to selectedOptions.
                                if (extra.type == "needing") {
                                    DishExtraNeed(extra, selectedNeeds, viewModel)
                                } else {
                                    DishExtraOption(extra, selectedOptions, viewModel)
                                }
                            }
                        }

                        // Builds a comma-joined summary of the chosen spec and extra names. The
                        // label is skipped when the summary is blank, for example when nothing is
                        // chosen.
                        val selectedAttrString = viewModel.getSelectedAttrNames(selectedSku, selectedOptions, selectedNeeds).joinToString(",")
                        if (selectedAttrString.isNotBlank()) {
                            val optionLabel = buildAnnotatedString {
                                withStyle(SpanStyle(color = AppColors.secondaryTextColor(), fontWeight = FontWeight.Normal)) {
                                    append("${stringResource(R.string.place_order_chosen)}: ")
                                }
                                withStyle(SpanStyle(color = AppColors.textColor(), fontWeight = FontWeight.Medium)) {
                                    append(selectedAttrString)
                                }
                            }
                            Text(
                                text = optionLabel,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(AppShapes.roundedShape())
                                    .background(AppColors.selectedBackgroundColor())
                                    .padding(horizontal = 16.dp, vertical = 10.dp),
                                fontSize = 14.sp,
                            )
                        }

                        // Each call passes the current locals, so the dish is added with exactly
                        // what is on screen at confirm time.
                        val confirmAction = {
                            addDish(
                                selectedDish,
                                onConfirm,
                                viewModel,
                                selectedSku,
                                selectedOptions,
                                selectedNeeds
                            )
                        }
                        DishesSelectorConfirm(confirmAction)
                    }
                } else {
                    // showPriceInput is checked first, so the price keypad wins if both flags were
                    // ever true.
                    if (showPriceInput) {
                        NumberKeyboard(
                            contentPadding = PaddingValues(top = 32.dp),
                            onInputChange = { key: String ->
                                priceText = if (priceEdited) priceText + key else key
                                priceEdited = true
                                refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
                            },
                            onBackspace = {
                                priceText = priceText.dropLast(1)
                                priceEdited = true
                                refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
                            },
                            onClear = {
                                priceText = ""
                                priceEdited = true
                                refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
                            },
                            onConfirm = { showPriceInput = false }
                        )
                    } else {
                        // Confirm stays disabled until the weight parses to more than zero. For
                        // example, "", "0" or "0.00" all keep it off.
                        val confirmEnabled = weightText.isNotBlank() &&
                            MoneyFormatter.parseNumber(weightText, MoneyFormatter.decimalPlaces).toDouble() > 0.0
                        NumberKeyboard(
                            enabled = confirmEnabled,
                            decimalDigits = MoneyFormatter.decimalPlaces,
                            contentPadding = PaddingValues(top = 32.dp),
                            onInputChange = { key: String ->
                                weightText = if (weightEdited) weightText + key else key
                                weightEdited = true
                                refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
                            },
                            onBackspace = {
                                weightText = weightText.dropLast(1)
                                weightEdited = true
                                refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
                            },
                            onClear = {
                                weightText = ""
                                weightEdited = true
                                refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
                            },
                            onConfirm = {
                                showWeightInput = false
                                refreshDishTotal(selectedDish, viewModel, selectedSku, selectedOptions, selectedNeeds)
                            }
                        )
                    }
                }
            }
        }
    }

}

/**
 * The plus/minus of a dish on the menu: minus and the count show once the dish is in the cart.
 */
@Composable
fun DishesSelector(count: Int, disabled: Boolean, maxCount: Int, onOperate: (DishesOperate) -> Unit) {
    // Minus and the count appear only when count is above zero. disabled blocks both buttons, and
    // plus also stops once count reaches maxCount. Sub is emitted with no lower bound here, so the
    // handler must guard it.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (count > 0) {
            Image(painterResource(R.drawable.ic_printer_sub_enable), null, Modifier.size(24.dp).clickableNoIndication { if (!disabled) onOperate(DishesOperate.Sub) })
            Text(count.toString(), style = AppTypography.selectedStyle().copy(color = AppColors.textColor()))
        }
        Image(painterResource(R.drawable.ic_menu_add), null, Modifier.size(24.dp).clickableNoIndication { if (!disabled && count < maxCount) onOperate(DishesOperate.Add) })
    }
}

/**
 * The button of a dish that needs its options chosen first, with how many of it the cart holds.
 */
@Composable
fun DishesSelectorConfirm(onConfirm: () -> Unit, count: Int, disabled: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The count appears only when it is above zero. The button itself is still shown and is
        // only greyed by disabled.
        if (count > 0) Text(count.toString(), style = AppTypography.selectedStyle().copy(color = AppColors.textColor()))
        ActionButton(text = stringResource(R.string.place_order_specification), size = ButtonSize.Dialog, enabled = !disabled, onClick = onConfirm)
    }
}

/**
 * Full-width white bar; the weighted spacer pushes the confirm button to the right edge.
 */
@Composable
private fun DishesSelectorConfirm(
    onConfirmClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(Modifier.weight(1f))
        ActionButton(
            text = stringResource(R.string.common_confirm),
            style = ButtonStyle.Primary,
            size = ButtonSize.Large,
            onClick = onConfirmClick
        )
    }
}

/**
 * Shows the unit price for the current selection. Fixed-price dishes use calculateDishPrice with
 * the SKU. Open-price dishes use calculateOpenPriceDishPrice with the typed price in place of the
 * SKU.
 */
@Composable
private fun SelectorPriceAndOperate(
    quantity: Int,
    selectedOptions: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    selectedNeeds: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    dish: DishesModel,
    sku: SkuModel?,
    openPrice: Long,
    onQuantityChange: (Int) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val options = selectedOptions.values.flatten()
        val needs = selectedNeeds.values.flatten()
        // Weight dishes get the unit appended. For example, a weight_unit of kg renders the price
        // followed by "/kg".
        val priceSuffix = if (dish.is_weight_dishes) "/" + dish.weight_unit else ""
        Text(
            MoneyFormatter.formatWithSymbol(if (!dish.is_open_price) dish.calculateDishPrice(
                sku,
                options,
                needs
            ) else dish.calculateOpenPriceDishPrice(
                openPrice,
                options,
                needs
            )) + priceSuffix,
            style = AppTypography.totalStyle().copy(
                color = AppColors.textColor()
            )
        )
        // The quantity stepper is left out for weight dishes, so their quantity stays whatever the
        // view model already holds.
        if (!dish.is_weight_dishes) {
            DishesTempAdder(count = quantity) { onQuantityChange.invoke(it) }
        }

    }
}

/**
 * Draws one chip per SKU in the dish. A chip counts as selected when its spec id equals the
 * current SKU's spec id. Tapping a chip builds the handler with SkuSelectClick and invokes it
 * immediately.
 */
@Composable
private fun DishSkuSpec(
    dish: DishesModel,
    sku: SkuModel?,
    viewModel: PlaceOrderViewModel
) {
    Text(
        stringResource(R.string.place_order_specification),
        modifier = Modifier.padding(top = 32.dp),
        style = AppTypography.bodyStyle().copy(
            color = AppColors.textColor()
        )
    )
    val skuList = dish.sku_list
    val selectedSkuId = sku?.spec?.id
    FlowRow(modifier = Modifier
        .fillMaxWidth()
        .padding(top = 16.dp),
        mainAxisSpacing = 12.dp,
        crossAxisSpacing = 12.dp
    ) {
        // A null sku_list leaves the row empty and shows only the heading.
        if (skuList != null) {
            for (item in skuList) {
                val label = item.spec.name
                val isSelected = selectedSkuId == item.spec.id
                // Colour order: selected chips are accent, unselected in-stock chips use the
                // normal text colour, and any other stock_status is drawn in the unavailable
                // colour.
                val textColor = if (isSelected) AppColors.accentColor() else if (item.stock_status == "in_stock") {
                    AppColors.textColor()
                } else {
                    AppColors.unavailableTextColor()
                }
                Text(
                    text = label,
                    modifier = Modifier
                        .widthIn(min = 76.dp)
                        .clip(AppShapes.roundedShape())
                        .background(if (isSelected) AppColors.selectedBackgroundColor() else AppColors.backgroundColor())
                        .border(
                            width = 1.dp,
                            color = if (selectedSkuId == item.spec.id) AppColors.accentColor() else Color.Transparent,
                            shape = AppShapes.roundedShape()
                        )
                        .clickableNoIndication {
                            SkuSelectClick(viewModel, item)()
                        }
                        .padding(horizontal = 24.dp, vertical = 7.dp),
                    style = if (isSelected) AppTypography.selectedStyle().copy(color = textColor) else AppTypography.unavailableStyle().copy(color = textColor)
                )
            }
        }
    }
}

/**
 * Chips for one option extra. A value is selected when the list stored under extra.id holds an
 * entry with the same value id. Taps go through OptionsExtraClick, whose returned function is
 * invoked at once.
 */
@Composable
private fun DishExtraOption(
    extra: ExtraModel,
    selectedOptions: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    viewModel: PlaceOrderViewModel
) {
    Text(
        extra.name,
        modifier = Modifier.padding(top = 32.dp),
        style = AppTypography.bodyStyle().copy(
            color = AppColors.textColor()
        )
    )
    // Null when nothing has been chosen for this extra yet. The comparison with true below then
    // treats every value as unselected.
    val selectedValues = selectedOptions[extra.id]
    val values = extra.values
    FlowRow(modifier = Modifier
        .fillMaxWidth()
        .padding(top = 16.dp),
        mainAxisSpacing = 12.dp,
        crossAxisSpacing = 12.dp
    ) {
        if (values != null) {
            for (v in values) {
                val isSelected = selectedValues?.any { it.id == v.id } == true
                val text = v.name
                val textColor = if (isSelected) AppColors.accentColor() else if (v.stock_status == "in_stock") {
                    AppColors.textColor()
                } else {
                    AppColors.unavailableTextColor()
                }
                Text(
                    text = text,
                    modifier = Modifier
                        .widthIn(min = 76.dp)
                        .clip(AppShapes.roundedShape())
                        .background(if (isSelected) AppColors.selectedBackgroundColor() else AppColors.backgroundColor())
                        .border(
                            width = 1.dp,
                            color = if (isSelected) AppColors.accentColor() else Color.Transparent,
                            shape = AppShapes.roundedShape()
                        )
                        .clickableNoIndication {
                            OptionsExtraClick(viewModel, extra, v)()
                        }
                        .padding(horizontal = 24.dp, vertical = 7.dp),
                    style = if (isSelected) AppTypography.selectedStyle().copy(color = textColor) else AppTypography.unavailableStyle().copy(color = textColor)
                )
            }
        }
    }
}

/**
 * Local stepper used only inside the sheet. It never goes below 1 or above maxCount. For example,
 * at count 1 minus does nothing, and at 99 plus does nothing.
 */
@Composable
private fun DishesTempAdder(
    count: Int,
    maxCount: Int = 99,
    onCountChange: (Int) -> Unit = {}
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (count > 0) {
            Image(
                painter = painterResource(R.drawable.ic_printer_sub_enable),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // Decrements stop at 1, because removing the dish entirely is not an
                        // option here.
                        if (count > 1) {
                            onCountChange.invoke(count - 1)
                        }
                    }
            )
            Text(
                text = count.toString(),
                style = AppTypography.selectedStyle().copy(
                    color = AppColors.textColor()
                )
            )
        }
        Image(
            painter = painterResource(R.drawable.ic_menu_add),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .clickableNoIndication {
                    if (count < maxCount) {
                        onCountChange.invoke(count + 1)
                    }
                }
        )
    }
}

/**
 * Shows the line total with the currency symbol on one line and ellipsizes it if it is too wide.
 */
@Composable
private fun SelectDishTotalPrice(
    price: Long
) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(
            start = 16.dp,
            top = 16.dp,
            end = 16.dp
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = StringUtils.getString(R.string.common_total) + ": ",
            style = AppTypography.totalStyle().copy(
                color = AppColors.textColor()
            )
        )
        Text(
            text = MoneyFormatter.formatWithSymbol(price),
            modifier = Modifier.fillMaxWidth(),
            style = AppTypography.titleStyle().copy(
                color = AppColors.totalTextColor()
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier)
    }
}

/**
 * Chips for one needing extra, built like DishExtraOption but read from selectedNeeds. Each chip
 * also shows the value's sale_price in an accent span after its name. Taps go through
 * NeedsExtraClick, whose returned function is invoked at once.
 */
@Composable
private fun DishExtraNeed(
    extra: ExtraModel,
    selectedNeeds: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    viewModel: PlaceOrderViewModel
) {
    Text(
        extra.name,
        modifier = Modifier.padding(top = 32.dp),
        style = AppTypography.bodyStyle().copy(
            color = AppColors.textColor()
        )
    )
    val selectedValues = selectedNeeds[extra.id]
    val values: List<ExtraValue>? = extra.values
    FlowRow(modifier = Modifier
        .fillMaxWidth()
        .padding(top = 16.dp),
        mainAxisSpacing = 12.dp,
        crossAxisSpacing = 12.dp
    ) {
        if (values != null) {
            for (v in values) {
                val isSelected = selectedValues?.any { it.id == v.id } == true
                // The name and price are separated by a single space. Only the price span gets the
                // accent colour and medium weight; the rest takes the chip's text style.
                val text = buildAnnotatedString {
                    append(v.name)
                    append(" ")
                    withStyle(
                        style = SpanStyle(color = AppColors.accentColor(), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    ) {
                        append(MoneyFormatter.formatWithSymbol(v.sale_price))
                    }
                }
                val textColor = if (isSelected) AppColors.accentColor() else if (v.stock_status == "in_stock") {
                    AppColors.textColor()
                } else {
                    AppColors.unavailableTextColor()
                }
                Text(
                    text = text,
                    modifier = Modifier
                        .widthIn(min = 76.dp)
                        .clip(AppShapes.roundedShape())
                        .background(if (isSelected) AppColors.selectedBackgroundColor() else AppColors.backgroundColor())
                        .border(
                            width = 1.dp,
                            color = if (isSelected) AppColors.accentColor() else Color.Transparent,
                            shape = AppShapes.roundedShape()
                        )
                        .clickableNoIndication {
                            NeedsExtraClick(viewModel, extra, v)()
                        }
                        .padding(horizontal = 24.dp, vertical = 7.dp),
                    style = if (isSelected) AppTypography.selectedStyle().copy(color = textColor) else AppTypography.unavailableStyle().copy(color = textColor)
                )
            }
        }
    }
}
