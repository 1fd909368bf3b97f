/*
 * This suspends only as long as OrderEventBus.emitReload does, so callers need a coroutine.
 */
package app.historyonlineorderdetail.ui

import app.order.state.OrderEventBus

/**
 * 发送重新加载事件
 */
internal suspend fun delayedLaunchCoroutine() {
    OrderEventBus.emitReload()
}
