package com.fensaren.data.call_waiter.repository

import fenvetix.FenveTixApi

class FenveTixRepository(
    val apiService: FenveTixApi
) {
    companion object {
        @JvmStatic
        fun toHandle(fenveTixRepository: FenveTixRepository): FenveTixApi = fenveTixRepository.apiService
    }
}
