package app.image.transition

import coil.drawable.CrossfadeDrawable
import app.image.request.ErrorResult
import app.image.request.ImageResult
import app.image.request.SuccessResult

/**
 * A transition that crossfades between the previous drawable, if one was set, and the loaded
 * [Drawable] if the result was successful or an error drawable if the request failed.
 */
class CrossfadeTransition : Transition {

    /**
     * Both target and result must be assigned before transform() runs, or reading them throws.
     */
    lateinit var target: ImageTarget

    lateinit var result: ImageResult

    var durationMillis = 0

    var placeholderCleared = false

    override fun transform() {
        // The fifth argument is false only for a successful result whose placeholder was cached;
        // an error result always passes true.
        val drawable = CrossfadeDrawable(
            target.drawable,
            result.drawable,
            result.request.crossfadeMillis(),
            durationMillis,
            result.let { it !is SuccessResult || !it.isPlaceholderCached },
            placeholderCleared,
        )
        when (result) {
            is ErrorResult -> target.onError(placeholder = drawable)
            is SuccessResult -> target.onSuccess(result = drawable)
        }
    }
}
