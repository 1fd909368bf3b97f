/*
 * Shows a bottom sheet where the user picks a tip type and enters a tip either as a money amount
 * or as a percentage, using an on-screen number keypad. All input is held in remembered Compose
 * state inside AddTipsBottomSheet. Keypad callbacks edit the text, turn it into a tip through
 * CalcFeeUtils.calculateFee with the caller's amountLimit, cap it at 1,000,000 and show the
 * result. A LaunchedEffect keyed on the sheet's target value seeds the fields when the sheet
 * expands and clears them otherwise. Confirm hands the tip type and the parsed amount text to the
 * caller, and the close icon calls cancel.
 */
package app.tips

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.settlement.view.TipsCalcType
import com.fensaren.phone_common.ui.view.NumberKeyboard
import java.math.BigDecimal
import checkout.fee.CalcFeeUtils
import app.format.MoneyFormatter
import theme.AppColors
import theme.AppTypography
import keypad.KeypadInput
import app.widget.TipsTextField

/**
 * initInputText serves as both the label source and the stored value of the non-cash option, and
 * that option is shown only when initInputText is not blank. initTipsType and initTipAmount are
 * read only when the sheet starts expanding. amountLimit is passed to every calculateFee call.
 */
@Composable
@OptIn(ExperimentalMaterialApi::class)
fun AddTipsBottomSheet(
    title: String? = null,
    sheetState: ModalBottomSheetState,
    showTipsType: Boolean = true,
    initTipsType: String,
    initInputText: String?,
    initTipAmount: Long,
    amountLimit: Long,
    showPercent: Boolean = true,
    cancel: () -> Unit,
    confirm: (tipsType: String, amount: Long) -> Unit
) {
    // Starts as "cash" and is overwritten from initTipsType each time the sheet heads to Expanded.
    var tipsType by remember { mutableStateOf("cash") }
    // Chooses which input fields and which keypad handler are shown. No reset sets it back, so the
    // last chosen mode carries over to the next opening.
    var amountType by remember { mutableStateOf(TipsCalcType.amount) }
    // amountText is the shown amount and is what confirm parses. inputText is the raw percentage
    // text. percentInput and tipAmount are the last parsed percentage and the last calculated tip.
    var amountText by remember { mutableStateOf("") }
    var inputText by remember { mutableStateOf("") }
    var percentInput by remember { mutableStateOf(0L) }
    var tipAmount by remember { mutableStateOf(0L) }
    // Upper bound applied to the result of calculateFee in percent mode and in amount-mode digit
    // entry.
    val maxTipAmount = 1000000L

    //按比例输入时更新输入内容并重新计算小费金额
    fun updateTipsCalculation(key: String, newText: String) {
        if (key == "") {
            inputText = newText
        } else {
            // Once the text is exactly "100", further keys are ignored; backspace still works
            // because it returns through the empty-key branch above.
            if (inputText == "100") {
                return
            }
            val decimalPoint = MoneyFormatter.decimalSeparatorString
            if (key == decimalPoint) {
                // A separator is refused on empty text or when one is already present, so the text
                // never starts with a separator or holds two.
                if (inputText.isBlank() || inputText.contains(key)) {
                    return
                }
                inputText = newText
            } else {
                // At most two digits after the separator. With "12.5", the key "7" is accepted and
                // gives "12.57"; a further "3" is dropped because two fraction digits already
                // exist.
                if (inputText.contains(decimalPoint)) {
                    val decimalIndex = inputText.lastIndexOf(decimalPoint)
                    if (inputText.subSequence(
                            decimalIndex + 1,
                            inputText.length
                        ).length >= 2
                    ) {
                        return
                    }
                }
                // If the parsed value divided by 100 exceeds 100, the text is replaced by "100"
                // rather than rejected.
                val percentValue = MoneyFormatter.parseAmount(newText)
                inputText =
                    if (CalcFeeUtils.divide(
                            BigDecimal.valueOf(percentValue),
                            BigDecimal(100.0.toString())
                        ).toDouble() > 100
                    ) "100" else newText
            }
        }
        // The percentage is parsed again from the accepted text, passed to calculateFee as
        // "percent", capped, and shown in amountText with trailing zeros hidden.
        percentInput = MoneyFormatter.parseAmount(inputText)
        tipAmount = CalcFeeUtils.calculateFee(
            "percent",
            percentInput.toString(),
            currencySetting = CurrencySetting(
                MoneyFormatter.decimalPlaces,
                MoneyFormatter.decimalSeparator
            ),
            amountLimit = amountLimit,
        ).coerceAtMost(maxTipAmount)
        amountText = MoneyFormatter.formatAmount(tipAmount, hideTailZero = true)
    }

    // Runs again whenever the sheet starts moving to a new state. Expanded seeds the amount (a
    // zero initTipAmount gives empty text) and the tip type, with a blank type falling back to
    // "cash". Any other state clears the amount, percentage and calculated tip, but keeps tipsType
    // and amountType.
    LaunchedEffect(sheetState.targetValue) {
        if (sheetState.targetValue == ModalBottomSheetValue.Expanded) {
            amountText =
                if (initTipAmount != 0L) MoneyFormatter.formatAmount(initTipAmount, hideTailZero = true) else ""
            tipsType = if (initTipsType.isBlank()) "cash" else initTipsType
        } else {
            amountText = ""
            inputText = ""
            percentInput = 0L
            tipAmount = 0L
        }
    }
    // Minimum intrinsic height lets the inner column use fillMaxSize without growing past its
    // content. The Box also lets the close icon sit over the column's top end.
    Box(
        Modifier
            .fillMaxWidth()
            .background(Color.White)
            .height(IntrinsicSize.Min)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(24.dp))
            //标题
            if (title != null) {
                Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = AppTypography.sheetTitle.copy(color = AppColors.textPrimary()),
                )
                Spacer(modifier = Modifier.height(24.dp))
            }

            //添加小费类型
            if (showTipsType) {
                TitleView(
                    stringResource(R.string.tips_type),
                    PaddingValues(start = 8.dp)
                )
                Spacer(modifier = Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    //非现金
                    if (!initInputText.isNullOrBlank()) {
                        // Highlighted when tipsType equals initInputText or is anything other than
                        // "cash". For example, tipsType "card" with initInputText "voucher" still
                        // highlights this option.
                        TipsTypeOption(
                            initInputText.tipsTypeLabel(),
                            tipsType == initInputText
                                    || tipsType != "cash"
                        ) {
                            tipsType = initInputText
                        }
                    }
                    //现金
                    TipsTypeOption(
                        stringResource(R.string.tips_cash_tips),
                        tipsType == "cash"
                                || (tipsType != initInputText && initInputText.isNullOrBlank())
                    ) {
                        // The cash option is highlighted when tipsType is "cash". It is also
                        // highlighted when no non-cash option is offered and tipsType is something
                        // else, so the row never shows with nothing selected.
                        tipsType = "cash"
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
            }

            //添加金额或小费比例类型
            TitleView(
                stringResource(id = if (amountType == TipsCalcType.amount) R.string.tips_amount else R.string.tips_tips_rate),
                PaddingValues(start = 8.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The section title above switches between the amount and rate labels with amountType.
            // Without showPercent, only the amount option is offered.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(40.dp)
            ) {
                //按小费金额
                CalcTypeOption(
                    stringResource(R.string.tips_by_amount),
                    amountType == TipsCalcType.amount
                ) {
                    // Switching mode throws away what was typed in either mode so the shown amount
                    // never comes from the other mode's input. tipAmount is left unchanged.
                    amountType = TipsCalcType.amount
                    amountText = ""
                    inputText = ""
                    percentInput = 0L
                }
                if (showPercent) {
                    CalcTypeOption(
                        stringResource(R.string.tips_by_percentage),
                        amountType == TipsCalcType.percent
                    ) {
                        amountType = TipsCalcType.percent
                        amountText = ""
                        inputText = ""
                        percentInput = 0L
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            //添加小费金额
            when (amountType) {
                TipsCalcType.amount -> {
                    // The field has a no-op change handler, so its text changes only through the
                    // keypad below.
                    TipsTextField(
                        PaddingValues(horizontal = 16.dp),
                        {},
                        amountText,
                        showDoller = true,
                    )
                }
                else -> {
                    // Percentage text and the amount derived from it sit side by side at a 6:4
                    // width ratio, both read-only.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Box(modifier = Modifier.weight(6f)) {
                            TipsTextField(
                                PaddingValues(0.dp),
                                {},
                                inputText,
                                showPercent = true,
                            )
                        }
                        Box(modifier = Modifier.weight(4f)) {
                            TipsTextField(
                                PaddingValues(0.dp),
                                {},
                                amountText,
                                showDoller = true,
                            )
                        }

                    }
                }
            }
            Spacer(modifier = Modifier.height(24.dp))

            when (amountType) {
                TipsCalcType.amount -> {
                    // A digit is appended via KeypadInput.append, parsed, and run through
                    // calculateFee as "amount", then capped. Backspace deletes the last character
                    // and passes the remaining text to calculateFee as is, with no cap. Clear
                    // empties only amountText. Confirm sends the parsed amountText, not tipAmount.
                    NumberKeyboard(onInputChange = {
                        amountText = KeypadInput.append(amountText, it)
                        val value = MoneyFormatter.parseAmount(amountText)
                        tipAmount = CalcFeeUtils.calculateFee(
                            "amount",
                            value.toString(),
                            currencySetting = CurrencySetting(
                                MoneyFormatter.decimalPlaces,
                                MoneyFormatter.decimalSeparator
                            ),
                            amountLimit = amountLimit,
                        ).coerceAtMost(maxTipAmount)
                        val newValue =
                            MoneyFormatter.parseAmount(MoneyFormatter.formatAmount(tipAmount, hideTailZero = true))
                        if (value != newValue) {
                            // When the limited tip, after a format-and-parse round trip, differs
                            // from what was typed (for example after the 1,000,000 cap), the shown
                            // text is rewritten to the allowed value.
                            amountText = MoneyFormatter.formatAmount(newValue, hideTailZero = true)
                        }

                    }, onBackspace = {
                        amountText = KeypadInput.deleteLast(amountText)
                        tipAmount = CalcFeeUtils.calculateFee(
                            "amount",
                            amountText,
                            currencySetting = CurrencySetting(
                                MoneyFormatter.decimalPlaces,
                                MoneyFormatter.decimalSeparator
                            ),
                            amountLimit = amountLimit,
                        )
                    }, onClear = {
                        amountText = ""
                    }, onConfirm = {
                        confirm(tipsType, MoneyFormatter.parseAmount(amountText))
                    }, confirmText = stringResource(id = R.string.common_confirm)
                    )
                }

                TipsCalcType.percent -> {
                    // A key passes itself and the appended text, so updateTipsCalculation can test
                    // the key and the current text before accepting. Backspace passes an empty key
                    // with the last character dropped. Clear empties both texts but keeps
                    // percentInput and tipAmount. Confirm sends the derived amount text, not the
                    // percentage.
                    NumberKeyboard(onInputChange = { word ->
                        updateTipsCalculation(
                            word,
                            inputText + word
                        )
                    }, onBackspace = {
                        val text = inputText
                        updateTipsCalculation(
                            "",
                            text.dropLast(1)
                        )
                    }, onClear = {
                        inputText = ""
                        amountText = ""
                    }, onConfirm = {
                        confirm(tipsType, MoneyFormatter.parseAmount(amountText))
                    }, confirmText = stringResource(id = R.string.common_confirm)
                    )
                }

                else -> {}
            }
        }

        // Drawn after the column, so it sits over the top-end corner. It only calls cancel;
        // closing the sheet is left to the caller.
        Image(
            painter = painterResource(id = R.drawable.ic_add_tips_dialog_close),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 12.dp)
                .size(24.dp)
                .clickableNoIndication { cancel() },
        )
    }
}

/**
 * Section label drawn as an asterisk in the required-mark colour followed by the title in the
 * primary text colour.
 */
@Composable
private fun TitleView(title: String, values: PaddingValues) {
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(values),
        text = buildAnnotatedString {
            withStyle(SpanStyle(color = AppColors.requiredMark)) {
                append("*")
            }
            withStyle(SpanStyle(color = AppColors.textPrimary())) {
                append(title)
            }
        },
        style = AppTypography.label,
    )
}

/** A tips type to pick, outlined in the accent colour while selected. */
@Composable
private fun TipsTypeOption(label: String, selected: Boolean, onClick: () -> Unit) {
    // The border uses the accent or unselected colour, while the text uses the accent or primary
    // text colour. Padding comes after the click modifier, so the padded area is tappable.
    val color = if (selected) AppColors.accent() else AppColors.unselectedColor()
    Text(
        text = label,
        modifier = Modifier
            .border(1.dp, color, theme.AppShapes.small())
            .clickableNoIndication { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        style = AppTypography.body().copy(color = if (selected) AppColors.accent() else AppColors.textPrimary()),
    )
}

/** A way of keying in the tip (amount or percentage), as a radio button with its label. */
@Composable
private fun CalcTypeOption(label: String, selected: Boolean, onClick: () -> Unit) {
    // The row and the radio button both call onClick, so tapping either the label or the button
    // selects the option.
    Row(
        modifier = Modifier.selectable(selected = selected, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = onClick, colors = RadioButtonDefaults.colors(selectedColor = AppColors.accent()))
        Text(text = label, style = AppTypography.body())
    }
}
