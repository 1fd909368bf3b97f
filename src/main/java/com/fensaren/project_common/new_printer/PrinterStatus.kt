/*
 * Connection state of a printer: connected, connecting or disconnected.
 */
package com.fensaren.project_common.new_printer

enum class PrinterStatus { connected, connecting, disconnected }
