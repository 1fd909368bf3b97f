/*
 * Returns the negated height, so a height of 400 starts at -400.
 */
package app.checkout.temporarycharge

object SlideInFromAbove : (Int) -> Int {
    override fun invoke(fullHeight: Int) = -fullHeight
}
