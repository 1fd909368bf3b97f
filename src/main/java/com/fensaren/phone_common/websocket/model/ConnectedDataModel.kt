/*
 * Immutable data holder wrapping a single channel string.
 */
package com.fensaren.phone_common.websocket.model

data class ConnectedDataModel(
    val channel: String
)
