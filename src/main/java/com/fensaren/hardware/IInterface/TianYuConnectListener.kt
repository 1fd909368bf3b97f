/*
 * Callback interface that reports a connection attempt's result as an integer state.
 */
package com.fensaren.hardware.IInterface

interface TianYuConnectListener {
    fun onConnect(state: Int)
}
