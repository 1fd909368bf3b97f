/*
 * Takes no params; each invoke calls getMerchantConfig on the repository's API and returns the
 * parsed merchant configuration model.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.MerchantConfigModel

class MerchantConfigInlinedRequest(
    private val repository: DralaRelRepository
) {
    suspend operator fun invoke(): MerchantConfigModel = repository.api.getMerchantConfig()
}
