/*
 * Nullable denomination entry holding an integer value, a label and a type.
 */
package com.fensaren.data.change_schedule.model

data class DenominationModel(
	val value: Int?,
	val label: String?,
	val type: String?
)
