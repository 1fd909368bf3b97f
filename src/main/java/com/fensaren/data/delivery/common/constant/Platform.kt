/*
 * Two platform constants; default_ keeps its trailing underscore in name().
 */
package com.fensaren.data.delivery.common.constant

enum class Platform {
    default_,
    dralarel
}
