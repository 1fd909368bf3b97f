package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.UserConfigModel

class DralaRelRepository(internal val api: DralaRelService) {
    /**
     * Network, HTTP and parsing failures come back as a failed Result rather than being thrown.
     */
    suspend fun userConfig(): Result<UserConfigModel> = runCatching { api.getUserConfig() }
}
