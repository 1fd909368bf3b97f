/*
 * Builds the AnimatedContent transition for a Boolean state: the target value picks the slide
 * direction, each slide is paired with a fade, and the size change is clipped. The Slide*Offset
 * classes supply the offset functions.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.with

// Slides the content vertically with a fade; the direction depends on the target state.
@OptIn(ExperimentalAnimationApi::class)
class AnimatedContentTransition : Function1<AnimatedContentTransitionScope<Boolean>, ContentTransform> {
    override fun invoke(animatedScope: AnimatedContentTransitionScope<Boolean>): ContentTransform {
        // For content 300 px tall, true slides the new content in from 300 to 0 while the old
        // content leaves toward -300; false mirrors this.
        val transition = if (animatedScope.targetState) {
            val enterTransition = (
                slideInVertically(
                    initialOffsetY = SlideInPositiveOffset()
                ) + fadeIn()
            )
            val exitTransition = (
                slideOutVertically(
                    targetOffsetY = SlideOutNegativeOffset()
                ) + fadeOut()
            )
            enterTransition with exitTransition
        } else {
            val enterTransition = (
                slideInVertically(
                    initialOffsetY = SlideInNegativeOffset()
                ) + fadeIn()
            )
            val exitTransition = (
                slideOutVertically(
                    targetOffsetY = SlideOutPositiveOffset()
                ) + fadeOut()
            )
            enterTransition with exitTransition
        }
        // run makes the scope the receiver so that its using infix can attach the SizeTransform;
        // clip = true keeps the content inside the animating bounds.
        return animatedScope.run { transition using SizeTransform(clip = true) }
    }
}
