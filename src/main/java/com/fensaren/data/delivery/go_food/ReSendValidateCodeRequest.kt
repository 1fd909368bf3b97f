package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.DralaRelBaseModel
import com.fensaren.data.delivery.go_food.model.DralaRelValidateModel

class ReSendValidateCodeRequest(
    private val repository: DralaRelRepository,
    private val params: Map<String, Any>
) {
    /**
     * Reuses the caller's params; the result is DralaRelBaseModel, not BaseModel like the others.
     */
    suspend operator fun invoke(): DralaRelBaseModel<DralaRelValidateModel> = repository.api.retryOtp(params)
}
