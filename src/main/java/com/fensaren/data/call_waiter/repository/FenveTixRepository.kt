package com.fensaren.data.call_waiter.repository

import fenvetix.FenveTixApi

class FenveTixRepository(
) {
    companion object {
        @JvmStatic
        fun toHandle(fenveTixRepository: FenveTixRepository): FenveTixApi = throw NullPointerException()
    }
}
