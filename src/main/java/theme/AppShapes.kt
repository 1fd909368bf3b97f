/*
 * Rounded-corner shapes for the phone screens: 4dp for small shapes and tags, 6dp for seats, 8dp
 * for cards and items, 12dp for dialogs.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Corner shapes of the phone screens.
 */
object AppShapes {
    fun small() = RoundedCornerShape(4.dp)
    fun tag() = RoundedCornerShape(4.dp)
    fun seatCorner() = RoundedCornerShape(6.dp)
    fun roundedShape() = RoundedCornerShape(8.dp)
    fun medium() = RoundedCornerShape(8.dp)
    fun card() = RoundedCornerShape(8.dp)
    val item = RoundedCornerShape(8.dp)
    fun dialog() = RoundedCornerShape(12.dp)
    fun dialogShape() = RoundedCornerShape(12.dp)
    /**
     * An Int here is a percentage, so 50 gives fully rounded tab ends at any height.
     */
    fun tabShape() = RoundedCornerShape(50)
}
