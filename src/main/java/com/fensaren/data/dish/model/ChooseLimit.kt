/*
 * Holds maximum and minimum choice counts, both zero by default.
 */
package com.fensaren.data.dish.model

data class ChooseLimit(var max_choose: Int = 0, var min_choose: Int = 0)
