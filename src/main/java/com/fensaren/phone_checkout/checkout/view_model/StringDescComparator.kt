/*
 * Sorts strings in descending order, so "b" comes before "a", and nulls go last.
 */
package com.fensaren.phone_checkout.checkout.view_model

class StringDescComparator : Comparator<String> {
    override fun compare(a: String?, b: String?): Int {
        return compareValues(b, a)
    }
}
