/*
 * Builds the app's TextStyles from one private helper that sets font size in sp, weight and
 * colour, with colours taken from AppColors. Many names return the same values: title, titleStyle
 * and sheetTitle are all 18sp SemiBold in the primary ink colour. The functions build a new
 * TextStyle on each call, while the val properties are built once, when the object is first used.
 */
package theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles of the phone screens: size, weight and a readable colour on the light backgrounds;
 * callers change the colour with copy(color = ...).
 */
object AppTypography {
    /**
     * Defaults are normal weight and AppColors.textPrimary, so style(14) gives 14sp normal dark
     * text; the Int size becomes sp, so it follows the user's font scale.
     */
    private fun style(size: Int, weight: FontWeight = FontWeight.Normal, color: Color = AppColors.textPrimary()) =
        TextStyle(fontSize = size.sp, fontWeight = weight, color = color)

    fun title() = style(18, FontWeight.SemiBold)
    fun titleStyle() = style(18, FontWeight.SemiBold)
    val sheetTitle = style(18, FontWeight.SemiBold)
    fun titleSmall() = style(16, FontWeight.SemiBold)
    fun sectionTitle() = style(16, FontWeight.SemiBold)
    fun subtitle() = style(15, FontWeight.Medium)
    fun subTitleStyle() = style(15, FontWeight.Medium)
    fun itemName() = style(15, FontWeight.Medium)

    fun body() = style(14)
    fun bodyStyle() = style(14)
    val bodyMedium = style(14, FontWeight.Medium)
    fun bodyLarge() = style(16)
    fun valueStyle() = style(14)
    val label = style(14, color = AppColors.textSecondary())
    fun labelStyle() = style(14, color = AppColors.textSecondary())
    fun categoryLabel() = style(14, color = AppColors.unselectedCategoryText())
    fun descriptionStyle() = style(13, color = AppColors.textSecondary())
    fun hintTextStyle() = style(14, color = AppColors.textHint())
    fun unavailableStyle() = style(14, color = AppColors.unavailableTextColor())
    /**
     * Selected text is 14sp SemiBold in the orange accent, the same values that tabSelected and
     * selectedTabStyle give below.
     */
    fun selectedStyle() = style(14, FontWeight.SemiBold, AppColors.accent())

    fun caption() = style(12, color = AppColors.textSecondary())
    fun small() = style(12)
    fun countStyle() = style(12, FontWeight.Medium)
    val tag = style(11, FontWeight.Medium)
    val newTag = style(11, FontWeight.Medium)
    fun stockTag() = style(11, FontWeight.Medium, AppColors.error())
    fun statusLabelStyle() = style(12, FontWeight.Medium, AppColors.statusLabelColor())
    fun tipText() = style(12, color = AppColors.tipsText())
    fun tipsStyle() = style(12, color = AppColors.tipsText())
    fun openPriceLabel() = style(12, color = AppColors.accent())

    fun amount() = style(16, FontWeight.SemiBold)
    fun priceText() = style(14, FontWeight.SemiBold, AppColors.priceText())
    /**
     * totalStyle is the only Bold style here, at 18sp, so totals stand above the 16sp SemiBold
     * amount.
     */
    fun totalStyle() = style(18, FontWeight.Bold)

    fun tabStyle() = style(14, color = AppColors.textSecondary())
    fun tabNormal() = style(14, color = AppColors.textSecondary())
    fun unselectedTabStyle() = style(14, color = AppColors.textSecondary())
    fun tabSelected() = style(14, FontWeight.SemiBold, AppColors.accent())
    fun selectedTabStyle() = style(14, FontWeight.SemiBold, AppColors.accent())

    /**
     * actionTextColor is a val in AppColors, read without a call; it is the same orange as accent.
     */
    fun actionText() = style(14, FontWeight.Medium, AppColors.actionTextColor)
    val actionTextStyle = style(14, FontWeight.Medium, AppColors.actionTextColor)
}
