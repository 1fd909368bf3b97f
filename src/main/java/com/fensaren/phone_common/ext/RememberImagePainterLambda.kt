/*
 * A reusable builder callback for image requests. It sets placeholder, error and fallback
 * drawables from three resource ids given once at construction.
 */
package com.fensaren.phone_common.ext

import coil.request.ImageRequest

class RememberImagePainterLambda(
    private val placeholderResource: Int,
    private val errorResource: Int,
    private val fallbackResource: Int
) : (ImageRequest.Builder) -> Unit {
    override fun invoke(builder: ImageRequest.Builder) {
        builder.placeholder(placeholderResource)
            .error(errorResource)
            .fallback(fallbackResource)
    }
}
