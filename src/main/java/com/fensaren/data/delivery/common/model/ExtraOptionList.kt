/*
 * An extra option group by id and name, with its values.
 */
package com.fensaren.data.delivery.common.model

data class ExtraOptionList(val id: String? = null, val name: String? = null, val values: List<ExtraOptionValues>? = null)
