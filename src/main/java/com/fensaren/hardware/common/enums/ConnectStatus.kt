/*
 * Printer connection states, as returned by getConnectedStatus.
 */
package com.fensaren.hardware.common.enums

enum class ConnectStatus { CONNECTED, CLOSED, FAILED }
