/*
 * Sends print jobs for orders to the shop's cloud printers and reports each outcome through
 * callbacks. Every order print goes through the private cloudPrint, which reads the shop id of the
 * signed-in user and passes it to the cloud printer repository along with the order, sub order,
 * level, paper type and dish ids. The public methods differ only in which of these they fill in.
 * They launch in viewModelScope, except printOrder, which is suspend and must be called from a
 * coroutine. Delivery receipts take a separate repository call. printSuccessState and
 * printFailureState are Compose state for screens built on this class.
 */
package com.fensaren.phone_common.printer.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.launch

/**
 * Open so that screens can extend it; the nullable repositories may be left out by subclasses that
 * do not need them.
 */
open class PrinterBaseViewModel(
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository?,
    private val tableRepository: TableRepository?,
    private val onlinePayRepository: OnlinePayRepository?,
) : ViewModel() {
    /**
     * Overwritten on every print with the shop id read just before the request; it is "" when no
     * user is stored locally.
     */
    var shopId: String = ""
        private set

    val printSuccessState = mutableStateOf(false)
    val printFailureState = mutableStateOf(false)

    /**
     * Null arguments are passed through as they are, so each caller sends only the fields its kind
     * of print needs.
     */
    private suspend fun cloudPrint(
        orderId: String,
        subOrderId: String? = null,
        orderLevel: String? = null,
        paperType: String? = null,
        printSpuIds: List<String>? = null,
        onSuccess: () -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
        // Exactly one of the two callbacks runs, after the request finishes.
        cloudPrinterRepository.printOrder(shopId, orderId, subOrderId, orderLevel, paperType, printSpuIds)
            .onSuccess { onSuccess() }
            .onFailure { onFailure(it) }
    }

    /**
     * Prints on "checkout" paper; the caller's coroutine waits for the request to finish.
     */
    suspend fun printOrder(orderId: String, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) =
        cloudPrint(orderId, paperType = "checkout", onSuccess = onSuccess, onFailure = onFailure)

    /**
     * The failure reason is dropped, and no paper type is sent, only the order level.
     */
    fun printReceipt(orderId: String, orderLevel: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        viewModelScope.launch { cloudPrint(orderId, orderLevel = orderLevel, onSuccess = onSuccess, onFailure = { onFailure() }) }
    }

    fun printCheckout(orderId: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        viewModelScope.launch { printOrder(orderId, onSuccess) { onFailure() } }
    }

    /**
     * Runs the requests one after another inside a single coroutine, then calls exactly one
     * callback for the whole batch.
     */
    fun printKitchen(
        isSubOrder: Boolean,
        orderId: String,
        subOrderIds: List<String>,
        printSpuIds: List<String>,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {
        viewModelScope.launch {
            // One request per sub order when printing sub orders alone; the whole order otherwise.
            val targets = if (isSubOrder) subOrderIds else listOf(null)
            // Set by any failing request; later requests still run.
            var failed = false
            // With isSubOrder true and an empty subOrderIds, no request is made and onSuccess is
            // called.
            targets.forEach { subOrderId ->
                cloudPrint(orderId, subOrderId, if (isSubOrder) "sub" else "parent", "kitchen", printSpuIds, {}, { failed = true })
            }
            // Success only if every request succeeded; for example, sub orders [a, b] with b
            // failing call onFailure once.
            if (failed) onFailure() else onSuccess()
        }
    }

    /**
     * parentOrderId fills the order id slot, and no paper type is sent.
     */
    fun printSubOrder(parentOrderId: String, subOrderId: String, orderLevel: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        viewModelScope.launch { cloudPrint(parentOrderId, subOrderId, orderLevel, onSuccess = onSuccess, onFailure = { onFailure() }) }
    }

    fun printReceiptWithCallbacks(
        printerType: String,
        data: OnlineOrderDetailModel,
        onPrintSuccess: () -> Unit,
        onPrintFailed: () -> Unit,
    ) {
        viewModelScope.launch {
            shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            // The printer type is sent as a one-element list; the failure reason does not reach
            // the callback.
            cloudPrinterRepository.printDeliveryOrder(shopId, data.order_id, listOf(printerType))
                .onSuccess { onPrintSuccess() }
                .onFailure { onPrintFailed() }
        }
    }
}
