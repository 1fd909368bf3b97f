/*
 * Pairs a tip ratio string with its text; neither may be null.
 */
package com.fensaren.data.shop.model

data class Tips(
    val ratio: String,
    val text: String
)
