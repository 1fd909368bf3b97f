/*
 * Restates Compose constraints as a main axis and a cross axis, so a single measuring path can
 * serve both directions.
 */
package app.layout

import androidx.compose.ui.unit.Constraints

data class OrientationIndependentConstraints(
    val mainAxisMin: Int,
    val mainAxisMax: Int,
    val crossAxisMin: Int,
    val crossAxisMax: Int
) {
    /**
     * Horizontal puts width on the main axis and any other orientation puts height there. For
     * example, a box 100..300 wide and 0..50 tall under Vertical gives main 0..50 and cross
     * 100..300.
     */
    constructor(c: Constraints, orientation: LayoutOrientation) : this(
        if (orientation === LayoutOrientation.Horizontal) c.minWidth else c.minHeight,
        if (orientation === LayoutOrientation.Horizontal) c.maxWidth else c.maxHeight,
        if (orientation === LayoutOrientation.Horizontal) c.minHeight else c.minWidth,
        if (orientation === LayoutOrientation.Horizontal) c.maxHeight else c.maxWidth
    )
}
