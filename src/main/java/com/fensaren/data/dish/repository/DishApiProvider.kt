package com.fensaren.data.dish.repository

import androidx.compose.runtime.internal.StabilityInferred
import dish.DishApi

@StabilityInferred(parameters = 0)
class DishApiProvider {
    companion object {
        @JvmStatic
        fun provideApi(provider: DishApiProvider?): DishApi {
            throw NullPointerException()
        }
    }
}
