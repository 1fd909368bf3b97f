/*
 * Holds a Compose flag for the delete-confirmation dialog, together with the delete action.
 * deleteAccount hides the dialog, then asks the user repository to delete the account. On success
 * it runs the shared logout routine with the three repositories; on failure it shows a long toast.
 */
package com.fensaren.phone_manage.manage.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import account.performLogout
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_manage.R
import kotlinx.coroutines.launch

/** Deletes the signed-in account after the user confirms, then signs out. */
class AccountDeleteViewModel(
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * The screen sets this through the MutableState returned below. The view model itself only
     * clears it.
     */
    private val showDeleteConfirm = mutableStateOf(false)

    fun showDeleteConfirm(): MutableState<Boolean> = showDeleteConfirm

    fun deleteAccount() {
        viewModelScope.launch {
            // Cleared before the request, so the dialog closes even if the deletion fails.
            showDeleteConfirm.value = false
            // Logout runs only after the server confirms the deletion.
            userRepository.deleteAccount()
                .onSuccess { performLogout(loginRepository, userRepository, shopRepository) }
                .onFailure { ToastUtils.showLong(R.string.common_fail) }
        }
    }
}
