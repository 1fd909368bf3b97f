/*
 * A ViewModel that holds a user repository and a shop repository and declares no members of its
 * own.
 */
package com.fensaren.phone_common.guide

import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

class StepGuideViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel()
