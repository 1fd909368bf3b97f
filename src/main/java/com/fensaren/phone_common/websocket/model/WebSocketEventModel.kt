/*
 * Immutable record of one event: identifiers, message type and a typed payload string.
 */
package com.fensaren.phone_common.websocket.model

data class WebSocketEventModel(
    val biz_id: String,
    val msg_type: String,
    val custom_data_type: Int,
    val custom_data: String
)
