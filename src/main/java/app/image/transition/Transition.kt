package app.image.transition

import androidx.annotation.MainThread
import app.image.request.ImageResult

/** A transition that sets the loaded drawable on the [ImageTarget]. */
interface Transition {

    /**
     * Runs the transition. Implementations pass the drawable they construct to
     * [ImageTarget.onSuccess] or [ImageTarget.onError].
     */
    @MainThread fun transform()

    /** Create new [Transition] instances. */
    fun interface TransitionFactory {
        fun create(target: ImageTarget, result: ImageResult): Transition

        companion object {
            /**
             * The default sets drawables with no animation, and every DirectTransitionFactory
             * instance compares equal to this one.
             */
            @JvmField val defaultFactory: TransitionFactory = DirectTransition.DirectTransitionFactory()
        }
    }
}
