/*
 * Wraps a list of extra options, empty unless items are supplied.
 */
package com.fensaren.data.dish.model

import com.fensaren.data.dish.model.ExtraModel

data class AllExtraOptionModel (var items: List<ExtraModel> = listOf())
