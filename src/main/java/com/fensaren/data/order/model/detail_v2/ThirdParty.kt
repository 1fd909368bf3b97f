/*
 * Holds a single platform name, which defaults to empty when not given.
 */
package com.fensaren.data.order.model.detail_v2

data class ThirdParty(var platform: String = "")
