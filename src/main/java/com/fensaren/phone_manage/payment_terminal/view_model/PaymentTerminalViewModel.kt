package com.fensaren.phone_manage.payment_terminal.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.launch

/**
 * The PAX terminals paired with the shop, kept at the backend and, as last read, on this device (where
 * checkout looks for a "pax_store" one): list, pair or edit one (IP, port, serial number), remove one.
 * The terminal saved last is also the one this device pays on.
 */
class PaymentTerminalViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    val terminals = mutableStateListOf<ThirdPartyTerminalItemModel>()
    val message = mutableStateOf("")

    private suspend fun shopId() = userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty()

    fun load() {
        viewModelScope.launch {
            val list = shopRepository.getThirdPartyTerminalList(shopId(), "pax_store", useCache = false)
            terminals.clear()
            terminals.addAll(list.orEmpty())
        }
    }

    fun save(name: String, ip: String, port: String, sn: String, onDone: () -> Unit) {
        viewModelScope.launch {
            val item = ThirdPartyTerminalItemModel(
                shopId = shopId(), ecr = ip, type = "pax_store", ext2 = "payments_hub", posId = port, sn = sn,
                nullable = listOf("ip", "port"), terminal_id = sn, terminal_name = name
            )
            shopRepository.upsertThirdPartyTerminal(item)
                .onSuccess {
                    shopRepository.savePaymentTerminalConfig(PaymentTerminalConfigModel(sn = sn, ip = ip, port = port, name = name, connectType = "PAX"))
                    onDone()
                }
                .onFailure { message.value = it.message.orEmpty() }
        }
    }

    fun remove(item: ThirdPartyTerminalItemModel, onDone: () -> Unit) {
        viewModelScope.launch {
            shopRepository.deleteThirdPartyTerminal(shopId(), item.type.orEmpty(), item.terminal_id.orEmpty(), item.posId.orEmpty())
                .onSuccess { onDone() }
                .onFailure { message.value = it.message.orEmpty() }
        }
    }
}
