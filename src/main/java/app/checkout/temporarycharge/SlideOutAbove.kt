/*
 * Returns the negated height, so a height of 400 ends at -400.
 */
package app.checkout.temporarycharge

object SlideOutAbove : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int = -fullHeight
}
