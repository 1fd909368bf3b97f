/*
 * Passes the result's own drawable straight to the target with no animation: failures go to
 * onError and successes go to onSuccess. Its factory is the one Transition uses by default.
 */
package app.image.transition

import app.image.request.ErrorResult
import app.image.request.ImageResult
import app.image.request.SuccessResult

/** A transition that directly sets the drawable on the target. */
class DirectTransition(@JvmField val target: ImageTarget, @JvmField val result: ImageResult) : Transition {

    override fun transform() {
        when (result) {
            is ErrorResult -> target.onError(placeholder = result.drawable)
            is SuccessResult -> target.onSuccess(result = result.drawable)
        }
    }

    class DirectTransitionFactory : Transition.TransitionFactory {

        override fun create(target: ImageTarget, result: ImageResult) = DirectTransition(target, result)

        /**
         * All factory instances compare equal, since none of them holds any state.
         */
        override fun equals(other: Any?) = other is DirectTransitionFactory

        override fun hashCode() = DirectTransitionFactory::class.java.hashCode()
    }
}
