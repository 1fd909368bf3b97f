package app.mainthread

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * 定义主线程调度器
 * 提供了在主线程上执行协程的能力
 */
@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatcher : MainCoroutineDispatcher(), Delay {
    /**
     * 获取立即执行的主线程调度器
     * 如果当前线程已经是主线程，则直接执行协程而不进行调度
     */
    abstract override val immediate: MainDispatcher
}
