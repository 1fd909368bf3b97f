/*
 * Builds the editor for one dish line item. It shows the name, unit price and quantity, optional
 * open-price and weight fields, the read-only spec, option and needs sections, and cancel and
 * confirm actions. renderModifyView keeps five remembered states. Tapping a field raises one edit
 * flag and lowers the other, and AnimatedContent then swaps the detail panel for a NumberKeyboard
 * that writes into the matching text until the keypad's own confirm lowers the flag again. Texts
 * are seeded per dishId from the dish's fare and weight, and the final confirm parses them into
 * the onConfirm callback.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.with
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.blankj.utilcode.util.ScreenUtils
import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.phone_common.ext.isNotDefaultName
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.R
import app.format.MoneyFormatter
import keypad.KeypadInput
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import util.isTrue

/**
 * Draws the editor for dishItem, or only an empty panel when it is null. dishId keys the seeding
 * of the texts, but onConfirm receives dishItem.id (or "") as its id, not dishId. A null onCancel
 * hides the cancel button, and a null onConfirm makes confirm a no-op.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun renderModifyView(
    dishId: Long,
    dishItem: DishItem?,
    onCancel: (() -> Unit)? = null,
    onConfirm: ((dishId: String, openPrice: Long?, dishWeight: Number?) -> Unit)?
) {
    // Half of ScreenUtils.getScreenHeight() in pixels, converted to dp with the current density. This one fixed height
    // is shared by the empty state and the detail panel, so the sheet keeps the same size whether
    // or not a dish is present.
    val panelHeight = with(LocalDensity.current) { (ScreenUtils.getScreenHeight() / 2).toDp() }
    // The return comes before any state is remembered, so the null case uses only the shared panel
    // height and the sheet does not change size.
    if (dishItem == null) {
        EmptyState(modifier = Modifier.fillMaxWidth().height(panelHeight))
        return
    }
    //外层容器
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(top = 24.dp)
    ) {
        // True while the price keypad is shown. Every tap handler sets this flag and weightEdit
        // together, one true and one false, so taps never leave both keypads open.
        val openPriceEdit = remember {
            mutableStateOf(false)
        }
        // Holds the formatted price being edited. It starts empty, and the LaunchedEffect below
        // fills it after the first composition.
        val openPriceText = remember {
            mutableStateOf("")
        }
        val weightEdit = remember {
            mutableStateOf(false)
        }
        val weightText = remember {
            mutableStateOf("")
        }
        // Becomes true after the first price edit through the keypad and is passed to PriceInput.
        // No code here sets it back to false, even when dishId changes, because this remember has
        // no key.
        val isOpenPriceChange = remember {
            mutableStateOf(false)
        }
        // Runs again only when dishId changes, and each run overwrites both texts with the dish's
        // stored values, discarding any unconfirmed edits. The edit flags are not keyed, so they
        // survive the change.
        LaunchedEffect(dishId) {
            // A weight dish uses weight_sale_price when it is present. Any other dish, or a weight
            // dish without that price, uses sale_price, and a missing fare gives 0L. For example,
            // a weight dish whose weight_sale_price is null falls back to sale_price.
            val dishPrice = if (dishItem.is_weight_dishes == true && dishItem.fare?.weight_sale_price != null) {
                dishItem.fare?.weight_sale_price ?: 0L
            } else {
                dishItem.fare?.sale_price ?: 0L
            }
            openPriceText.value = MoneyFormatter.formatAmount(dishPrice)
            // A missing weight is seeded as 1.0, so a weight dish can be confirmed without opening
            // the keypad.
            weightText.value = MoneyFormatter.formatHideTailZero(dishItem.weight ?: 1.0)
        }
        Text(
            text = dishItem.spu_name ?: "",
            modifier = Modifier.padding(start = 16.dp, end = 16.dp),
            style = AppTypography.titleStyle().copy(color = AppColors.textPrimary())
        )
        // Shows item_sale_price and the quantity, with 0 when either is missing. These values are
        // display only and are not edited here.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 12.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = MoneyFormatter.formatWithSymbol(dishItem.fare?.item_sale_price ?: 0L),
                style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
            )
            Text(
                text = "x ${dishItem.quantity ?: 0}",
                style = AppTypography.countStyle().copy(color = AppColors.textSecondary())
            )
        }
        // The price field appears only for open-price dishes. Tapping it closes the weight keypad
        // first, so the AnimatedContent target stays true and the keypad content just switches.
        if (dishItem.is_open_price.isTrue()) {
            PriceInput(
                PaddingValues(start = 16.dp, top = 32.dp, end = 16.dp),
                openPriceText.value,
                openPriceEdit.value,
                isOpenPriceChange.value
            ) {
                weightEdit.value = false
                openPriceEdit.value = true
            }
        }
        // The weight field shows weight_unit, or "" when it is missing. Its tap mirrors the price
        // tap, closing the price keypad and opening the weight keypad.
        if (dishItem.is_weight_dishes.isTrue()) {
            WeightInput(
                PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp),
                weightText.value,
                dishItem.weight_unit ?: "",
                weightEdit.value
            ) {
                openPriceEdit.value = false
                weightEdit.value = true
            }
        }
        // The target is only whether any keypad is open. Going straight from the price keypad to
        // the weight keypad keeps it true, so the content swaps without the slide. The content
        // reads the lambda argument, so the outgoing content keeps its own state.
        AnimatedContent(
            targetState = openPriceEdit.value || weightEdit.value,
            transitionSpec = AnimatedContentTransform
        ) { keypadOpen ->
            if (!keypadOpen) {
                // Fixed at panelHeight so it matches the empty state. The inner column takes the
                // leftover height and scrolls, while the divider and action row stay pinned at the
                // bottom.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(panelHeight)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(start = 16.dp, end = 16.dp)
                    ) {
                        // ===============【规格】==============
                        if (dishItem.spec_type == "multi" && dishItem.spec?.name.isNotDefaultName()) {
                            // Shown only when spec_type is exactly "multi" and the spec name
                            // passes isNotDefaultName.
                            renderSpecEntry(dishItem)
                        }
                        // A null option or needs list renders nothing. Otherwise each group is
                        // drawn in list order, options first.
                        dishItem.extra_option_list?.forEach {
                            renderOptionEntry(it)
                        }
                        dishItem.extra_needing_list?.forEach {
                            renderNeedsEntry(it)
                        }
                    }
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp),
                        color = AppColors.divider()
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Without onCancel, the confirm button is the only weighted child and
                        // takes the whole row.
                        if (onCancel != null) {
                            Row(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(48.dp)
                                    .border(1.dp, AppColors.primary(), AppShapes.small())
                                    .clickableNoIndication { onCancel() },
                                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_return_food),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                    colorFilter = ColorFilter.tint(AppColors.primary())
                                )
                                Text(
                                    text = stringResource(id = R.string.table_detail_cancel_product),
                                    style = AppTypography.valueStyle().copy(color = AppColors.primary())
                                )
                            }
                        }
                        // 称重菜品的重量不大于0时不可确认
                        val confirmEnabled = !(dishItem.is_weight_dishes == true &&
                                MoneyFormatter.parseAmount(weightText.value, MoneyFormatter.decimalPlaces) <= 0L)
                        // Disabled while a weight dish's parsed weight is 0 or below, including
                        // after the weight keypad is cleared.
                        ActionButton(
                            Modifier.weight(1f),
                            stringResource(id = R.string.common_confirm),
                            ButtonStyle.Primary,
                            ButtonSize.Large,
                            confirmEnabled
                        ) {
                            // Repeats the enable rule inside the handler, so the callback is
                            // skipped for an invalid weight however the click arrives.
                            val weightInvalid = dishItem.is_weight_dishes == true &&
                                    MoneyFormatter.parseAmount(weightText.value, MoneyFormatter.decimalPlaces) <= 0L
                            if (!weightInvalid) {
                                // The price is parsed from the current text even if it was never
                                // edited, so the seeded price is sent back unchanged. Price is
                                // parsed without a decimal count, while weight uses parseNumber
                                // with decimalPlaces, and each is null when its flag is off.
                                onConfirm?.invoke(
                                    dishItem.id ?: "",
                                    if (dishItem.is_open_price.isTrue()) MoneyFormatter.parseAmount(openPriceText.value) else null,
                                    if (dishItem.is_weight_dishes.isTrue()) {
                                        MoneyFormatter.parseNumber(weightText.value, MoneyFormatter.decimalPlaces)
                                    } else {
                                        null
                                    },
                                )
                            }
                        }
                    }
                }
            } else if (openPriceEdit.value) {
                // Keypad confirm only lowers openPriceEdit and returns to the detail panel; it
                // does not call onConfirm. Input marks the price as changed only for a non-empty
                // key, while backspace and clear always mark it.
                NumberKeyboard(
                    contentPadding = PaddingValues(top = 32.dp),
                    onInputChange = {
                        openPriceText.value = KeypadInput.append(openPriceText.value, it)
                        if (it.isNotEmpty()) {
                            isOpenPriceChange.value = true
                        }
                    },
                    onBackspace = {
                        openPriceText.value = KeypadInput.deleteLast(openPriceText.value)
                        isOpenPriceChange.value = true
                    },
                    onClear = {
                        openPriceText.value = ""
                        isOpenPriceChange.value = true
                    },
                    onConfirm = {
                        openPriceEdit.value = false
                    }
                )
            } else {
                // The weight keypad gets decimalDigits, and appendDecimal receives the same limit.
                // Weight edits never touch isOpenPriceChange.
                NumberKeyboard(
                    contentPadding = PaddingValues(top = 32.dp),
                    decimalDigits = MoneyFormatter.decimalPlaces,
                    onInputChange = {
                        weightText.value = KeypadInput.appendDecimal(weightText.value, it, MoneyFormatter.decimalPlaces)
                    },
                    onBackspace = {
                        weightText.value = KeypadInput.deleteLast(weightText.value)
                    },
                    onClear = {
                        weightText.value = ""
                    },
                    onConfirm = {
                        weightEdit.value = false
                    }
                )
            }
        }
    }
}

/**
 * When the target is true (a keypad opening), the new content slides up from below while the old
 * content slides off the top. Closing reverses both directions. SizeTransform with clip = true
 * clips content to the animated bounds while the height changes. As an object it is one shared
 * instance, passed directly as transitionSpec.
 */
@OptIn(ExperimentalAnimationApi::class)
private object AnimatedContentTransform : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform = with(scope) {
        (if (targetState) {
            (slideInVertically(
                initialOffsetY = { height -> height }
            ) + fadeIn()) with (slideOutVertically(
                targetOffsetY = { height -> -height }
            ) + fadeOut())
        } else {
            (slideInVertically(
                initialOffsetY = { height -> -height }
            ) + fadeIn()) with (slideOutVertically(
                targetOffsetY = { height -> height }
            ) + fadeOut())
        }) using SizeTransform(clip = true)
    }
}

/**
 * Draws the specification label and the spec name as a single chip at least 76dp wide, with 36dp
 * above the label to separate it from the section before.
 */
@Composable
fun renderSpecEntry(dishItem: DishItem) {
    Text(
        text = stringResource(id = R.string.place_order_specification),
        modifier = Modifier.padding(top = 36.dp),
        style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
    )
    Text(
        text = dishItem.spec?.name ?: "",
        modifier = Modifier
            .padding(top = 16.dp)
            .widthIn(min = 76.dp)
            .clip(AppShapes.small())
            .background(color = AppColors.background())
            .padding(horizontal = 24.dp, vertical = 7.dp),
        style = AppTypography.valueStyle().copy(color = AppColors.primary())
    )
}

/**
 * Draws one option group as a title and a wrapping FlowRow of chips spaced 12dp on both axes. A
 * null values list leaves the row empty. The inner it shadows the group parameter and refers to
 * each value.
 */
@Composable
fun renderOptionEntry(it: ExtraOptions) {
    Text(
        text = it.name ?: "",
        modifier = Modifier.padding(top = 36.dp),
        style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
    )
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        mainAxisSpacing = 12.dp,
        crossAxisSpacing = 12.dp
    ) {
        it.values?.forEach {
            Text(
                text = it.name ?: "",
                modifier = Modifier
                    .widthIn(min = 76.dp)
                    .clip(AppShapes.small())
                    .background(color = AppColors.background())
                    .padding(horizontal = 24.dp, vertical = 7.dp),
                style = AppTypography.valueStyle().copy(color = AppColors.primary())
            )
        }
    }
}

/**
 * Like renderOptionEntry, but each chip also shows the value's sale_price with the currency
 * symbol, styled as a 14sp medium-weight span. A missing price shows as the formatted 0L.
 */
@Composable
fun renderNeedsEntry(it: ExtraNeeding) {
    Text(
        text = it.name ?: "",
        modifier = Modifier.padding(top = 36.dp),
        style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
    )
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        mainAxisSpacing = 12.dp,
        crossAxisSpacing = 12.dp
    ) {
        it.values?.forEach {
            Text(
                text = buildAnnotatedString {
                    // The trailing space keeps the name apart from the styled price that follows
                    // it.
                    append("${it.name ?: ""} ")
                    withStyle(style = SpanStyle(
                        color = AppColors.primary(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                    )) {
                        append(MoneyFormatter.formatWithSymbol(it.sale_price ?: 0L))
                    }
                },
                modifier = Modifier
                    .widthIn(min = 76.dp)
                    .clip(AppShapes.small())
                    .background(color = AppColors.background())
                    .padding(horizontal = 24.dp, vertical = 7.dp),
                style = AppTypography.valueStyle().copy(color = AppColors.primary())
            )
        }
    }
}
