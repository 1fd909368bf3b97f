package bus

import kotlinx.coroutines.flow.MutableSharedFlow

object SharedFlowBus {
    // "success" or "failed" after each printer connect attempt
    val connectState = MutableSharedFlow<String>(extraBufferCapacity = 16)
}
