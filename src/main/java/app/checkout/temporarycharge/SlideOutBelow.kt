/*
 * Returns the height unchanged, so a height of 400 ends at +400.
 */
package app.checkout.temporarycharge

object SlideOutBelow : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int = fullHeight
}
