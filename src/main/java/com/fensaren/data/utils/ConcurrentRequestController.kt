package com.fensaren.data.utils

/**
 * Only the Mode enum is declared here; SIMPLE and SMART carry no behaviour.
 */
class ConcurrentRequestController {
    enum class Mode {
        SIMPLE, // simple mode
        SMART, // 智能模式
    }
}
