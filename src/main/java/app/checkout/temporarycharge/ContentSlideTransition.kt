/*
 * Picks the enter and exit animation for AnimatedContent keyed by a Boolean, pairing a vertical
 * slide with a fade. The target value sets the direction, and the four offset objects turn the
 * content's full height into start and end positions. SizeTransform with clip keeps content inside
 * the animating bounds while the size changes.
 */
package app.checkout.temporarycharge

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.with

@OptIn(ExperimentalAnimationApi::class)
object ContentSlideTransition : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    override fun invoke(p1: AnimatedContentTransitionScope<Boolean>): ContentTransform {
        val showEnteringAsset = p1.targetState
        return p1.run {
            // New content slides up when the target is true and down otherwise.
            (if (showEnteringAsset) {
                // With a height of 400, new content starts at +400 (below) and the old content
                // leaves toward -400 (above).
                slideInVertically(
                    initialOffsetY = SlideInFromBelow,
                ) + fadeIn() with
                    slideOutVertically(
                        targetOffsetY = SlideOutAbove,
                    ) + fadeOut()
            } else {
                // This is the mirror case: content enters from minus the height and exits to plus
                // the height.
                slideInVertically(
                    initialOffsetY = SlideInFromAbove,
                ) + fadeIn() with
                    slideOutVertically(
                        targetOffsetY = SlideOutBelow,
                    ) + fadeOut()
            }).using(
                SizeTransform(clip = true)
            )
        }
    }

}
