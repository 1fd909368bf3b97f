/*
 * Lists the two discount kinds, Amount and Percent, with no behaviour.
 */
package com.fensaren.phone_checkout.checkout.ui.view

enum class DiscountType {
    Amount,
    Percent
}
