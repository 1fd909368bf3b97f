package theme

import androidx.compose.ui.graphics.Color

/**
 * Colours of the phone screens: dark text on light backgrounds, one orange accent for what is
 * selected or can be tapped, red for errors and overdue warnings. Text colours keep a contrast of
 * at least 4.5:1 on their backgrounds, except the greyed-out ones of disabled items.
 */
object AppColors {
    private val Orange = Color(0xFFC2410C)
    private val OrangeLight = Color(0xFFFFF1E8)
    private val Ink = Color(0xFF222222)
    private val Grey = Color(0xFF666666)
    private val LightGrey = Color(0xFF767676)
    private val Line = Color(0xFFE5E5E5)
    private val Page = Color(0xFFF5F5F5)

    fun primary() = Orange
    fun accent() = Orange
    fun accentColor() = Orange
    fun highlight() = Orange
    fun actionColor() = Orange
    val actionTextColor = Orange
    fun actionBackground() = OrangeLight
    fun refreshIndicatorColor() = Orange
    fun categoryIndicator() = Orange
    fun sliderThumb() = Orange
    fun statusLabelColor() = Orange
    fun pressedTintColor() = Color.Black

    fun textPrimary() = Ink
    fun textColor() = Ink
    fun text() = Ink
    fun primaryText() = Ink
    fun titleText() = Ink
    fun titleColor() = Ink
    fun sectionTitle() = Ink
    fun labelText() = Ink
    fun totalTextColor() = Ink
    fun amountColor() = Ink
    fun priceText() = Color(0xFFD32F2F)
    fun textSecondary() = Grey
    val secondaryText = Grey
    fun secondaryTextColor() = Grey
    fun unselectedCategoryText() = Grey
    fun selectedCategoryText() = Orange
    fun textHint() = LightGrey
    fun hintColor() = LightGrey
    fun disabledText() = Color(0xFFBBBBBB)
    fun unavailableTextColor() = Color(0xFFBBBBBB)
    fun unselectedColor() = Color(0xFFCCCCCC)

    fun divider() = Line
    fun dividerColor() = Line
    fun border() = Line
    fun borderColor() = Line
    fun outline() = Line
    val dashedLine = Color(0xFFD9D9D9)

    fun background() = Page
    fun pageBackground() = Page
    fun backgroundColor() = Page
    fun surface() = Color.White
    fun drawerBackground() = Color.White
    fun tabBackground() = Color(0xFFF2F2F2)
    fun selectedBackgroundColor() = OrangeLight
    fun selectedSurface() = OrangeLight
    fun selectedBorder() = Orange
    val tagBackground = OrangeLight
    fun seatBackground() = Color(0xFFF2F2F2)
    fun seatIcon() = LightGrey
    fun overlay() = Color(0x99000000)

    /** Dark bar with white title and icons. */
    fun topBar() = Color(0xFF1F1F1F)
    fun getStatusBarColor() = topBar()

    fun warning() = Color(0xFFB91C1C)
    fun error() = Color(0xFFD32F2F)
    val requiredMark = Color(0xFFD32F2F)
    fun tipsText() = Color(0xFF8A5200)
    fun tipsBackground() = Color(0xFFFFF7E6)
}
