/*
 * Holds the CallWaiterApi that the call-waiter request functions reach through repo.apiService.
 */
package com.fensaren.data.call_waiter.repository

import callwaiter.CallWaiterApi

class CallWaiterRepository(
    val apiService: CallWaiterApi
) {
    companion object {
        @JvmStatic
        fun toHandle(callWaiterRepository: CallWaiterRepository): CallWaiterApi = callWaiterRepository.apiService
    }
}
