/*
 * Holds the state of a change-password form: three text fields, one error message per field, a
 * save-enabled flag and an event flow. Each field change rechecks whether save can be enabled.
 * saveOnClick clears old errors and validates all three fields. Only when every error is blank
 * does it ask the repository to change the password, then either posts a save_success event or
 * flags the old password as incorrect.
 */
package com.fensaren.phone_manage.account.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.exception.OldPasswordIncorrectException
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_manage.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ModifyPasswordViewModel(private val userRepository: UserRepository) : ViewModel() {

    val oldPasswordState = mutableStateOf("")
    val passwordState = mutableStateOf("")
    val confirmPasswordState = mutableStateOf("")

    val oldPasswordErrorState = mutableStateOf("")
    val passwordErrorState = mutableStateOf("")
    val confirmPasswordErrorState = mutableStateOf("")

    val canSaveState = mutableStateOf(false)

    val eventFlow = MutableStateFlow<EventModel<String>?>(null)

    /**
     * Requires non-whitespace text in the old password and at least 6 characters in both new
     * fields; it does not compare them, so "abcdef" and "abcdeg" still enable save and saveOnClick
     * must catch the mismatch.
     */
    fun updateCanSave() {
        canSaveState.value =
            oldPasswordState.value.isNotBlank() && passwordState.value.length >= 6
                    && confirmPasswordState.value.length >= 6
    }

    fun onOldPasswordChange(text: String) {
        oldPasswordState.value = text
        updateCanSave()
    }

    fun onPasswordChange(text: String) {
        passwordState.value = text
        updateCanSave()
    }

    fun onConfirmPasswordChange(text: String) {
        confirmPasswordState.value = text
        updateCanSave()
    }

    fun saveOnClick() {
        // Errors from an earlier attempt are cleared first, because the blank check below decides
        // whether to call the repository.
        oldPasswordErrorState.value = ""
        passwordErrorState.value = ""
        confirmPasswordErrorState.value = ""
        if (oldPasswordState.value.isBlank()) {
            oldPasswordErrorState.value =
                StringUtils.getString(R.string.manage_old_password_required)
        }
        when {
            passwordState.value.isBlank() -> passwordErrorState.value =
                StringUtils.getString(R.string.manage_password_required)
            passwordState.value.length < 6 -> passwordErrorState.value =
                StringUtils.getString(R.string.manage_enter_least_limit)
            // Rejects spaces and straight or curly single and double quotes.
            passwordState.value.contains(" ")
                    || passwordState.value.contains("'")
                    || passwordState.value.contains("’")
                    || passwordState.value.contains("‘")
                    || passwordState.value.contains("\"")
                    || passwordState.value.contains("“")
                    || passwordState.value.contains("”")
            -> passwordErrorState.value =
                StringUtils.getString(R.string.manage_exist_characters_tips)
        }
        when {
            confirmPasswordState.value.isBlank() -> confirmPasswordErrorState.value =
                StringUtils.getString(R.string.manage_password_required)
            // Runs even when the new password already failed its own rule, so both fields can show
            // errors at the same time.
            passwordState.value != confirmPasswordState.value -> confirmPasswordErrorState.value =
                StringUtils.getString(R.string.manage_password_not_match)
        }

        if (oldPasswordErrorState.value.isBlank() && passwordErrorState.value.isBlank()
            && confirmPasswordErrorState.value.isBlank()
        ) {
            viewModelScope.launch {
                val result =
                    userRepository.modifyPassword(oldPasswordState.value, passwordState.value)
                if (result.isSuccess) {
                    eventFlow.value = EventModel("save_success")
                }
                // Any failure other than OldPasswordIncorrectException leaves all errors empty and
                // posts no event.
                result.exceptionOrNull()?.let {
                    if (it is OldPasswordIncorrectException) {
                        oldPasswordErrorState.value =
                            StringUtils.getString(R.string.manage_old_password_incorrect)
                    }
                }
            }
        }

    }
}
