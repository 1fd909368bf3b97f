/*
 * Supplies the Platform used by the request and error-handling extensions.
 */
package com.fensaren.data.delivery.common.net

import com.fensaren.data.delivery.common.constant.Platform

interface PlatformProvider {
    fun platform(): Platform
}
