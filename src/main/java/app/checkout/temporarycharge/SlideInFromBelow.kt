/*
 * Returns the height unchanged, so a height of 400 starts at +400.
 */
package app.checkout.temporarycharge

object SlideInFromBelow : (Int) -> Int {
    override fun invoke(fullHeight: Int) = fullHeight
}
