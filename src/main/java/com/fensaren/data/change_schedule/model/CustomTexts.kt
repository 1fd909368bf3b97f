/*
 * Plain holder for an optional title and an optional text.
 */
package com.fensaren.data.change_schedule.model

data class CustomTexts(
	val text: String?,
	val title: String?
)
