package com.fensaren.data.delivery.go_food

import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody

internal class OrderListFetchLambda(
    private val repository: DralaRelRepository,
    private val path: Ref.ObjectRef<String>
) {
    /**
     * path.element is read at invoke time, so a later change to it is used; it is appended as-is
     * with no slash inserted.
     */
    suspend operator fun invoke(): ResponseBody = repository.api.fetchUrl("https://api.gojekapi.com/" + path.element)
}
