/*
 * Picks the animation used when discount content switches on a Boolean state. The target state
 * picks the slide direction, and every switch also fades and clips during size changes.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.with

/**
 * The opt-in covers the experimental `with` combinator used below.
 */
@OptIn(ExperimentalAnimationApi::class)
object DiscountContentTransform : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    override fun invoke(
        scope: AnimatedContentTransitionScope<Boolean>
    ): ContentTransform {
        // With a true target, new content enters from one full height below and old content leaves
        // upward. With a false target, both directions flip.
        return scope.run {
            (if (scope.targetState) {
                (slideInVertically(initialOffsetY = EnterOffsetPositive) + fadeIn()) with
                    (slideOutVertically(targetOffsetY = ExitOffsetNegative) + fadeOut())
            } else {
                (slideInVertically(initialOffsetY = EnterOffsetNegative) + fadeIn()) with
                    (slideOutVertically(targetOffsetY = ExitOffsetPositive) + fadeOut())
            }).using(
                SizeTransform(clip = true)
            )
        }
    }
}
