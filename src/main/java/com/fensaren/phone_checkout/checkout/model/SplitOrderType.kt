/*
 * Ways to split a checkout order: none, AA or seat.
 */
package com.fensaren.phone_checkout.checkout.model

enum class SplitOrderType { none, AA, seat }
