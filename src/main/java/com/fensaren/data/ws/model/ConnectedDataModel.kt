/*
 * Wraps a single channel string in a data class with value equality.
 */
package com.fensaren.data.ws.model

data class ConnectedDataModel(
    val channel: String
)
