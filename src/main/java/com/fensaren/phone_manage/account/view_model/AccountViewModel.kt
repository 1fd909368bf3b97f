/*
 * Loads the locally stored user once and copies its nickname, username and PIN code into Compose
 * states for a screen to read; each state stays an empty string until initPage runs.
 */
package com.fensaren.phone_manage.account.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.launch

class AccountViewModel(private val userRepository: UserRepository) : ViewModel() {
    val nicknameState = mutableStateOf("")

    val pinCodeState = mutableStateOf("")

    val usernameState = mutableStateOf("")

    fun initPage() {
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfoFromLocal()
            // With no stored info or no user, all three states keep their current values.
            userInfo?.user?.let {
                nicknameState.value = it.nickname
                usernameState.value = it.username ?: ""
                pinCodeState.value = it.pin_code ?: ""
            }
        }
    }
}
