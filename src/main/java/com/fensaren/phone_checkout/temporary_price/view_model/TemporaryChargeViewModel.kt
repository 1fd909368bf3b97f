/*
 * Holds the temporary charges being edited in a snapshot-state map under random UUID keys. It also
 * keeps the key of the entry picked for editing and a flag for whether the editor is showing.
 */
package com.fensaren.phone_checkout.temporary_price.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.checkout.model.AdditionalChargeModel
import java.util.UUID

/**
 * The charges being edited, keyed so that a selected entry can be replaced; a null selection adds
 * a new one.
 */
class TemporaryChargeViewModel : ViewModel() {

    private val charges = mutableStateMapOf<String, AdditionalChargeModel>()

    private var selection: String? = null

    val showing = mutableStateOf(false)

    /**
     * Both accessors return the same live map, so callers see later edits.
     */
    fun chargeReasons(): Map<String, AdditionalChargeModel> = charges

    fun selectedCharges(): Map<String, AdditionalChargeModel> = charges

    fun selectCharge(key: String?) {
        selection = key
    }

    fun currentSelection(): String? = selection

    fun setShowing(show: Boolean) {
        showing.value = show
    }

    fun loadCharges(list: List<AdditionalChargeModel>) {
        charges.clear()
        // Every load creates fresh keys, so keys from an earlier load no longer match any entry.
        list.forEach { charges[UUID.randomUUID().toString()] = it }
    }

    fun addTemporaryCharge(key: String?, reason: String, remark: String, amount: Long) {
        // A blank remark falls back to the reason for the name; the reason itself is always stored
        // in enum.
        charges[key ?: UUID.randomUUID().toString()] = AdditionalChargeModel(amount = amount, name = remark.ifBlank { reason }, enum = reason)
        selection = null
    }
}
