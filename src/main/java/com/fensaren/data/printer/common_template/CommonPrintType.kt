/*
 * Enumerates five print job kinds: test, tests, image, QR code and cut.
 */
package com.fensaren.data.printer.common_template

enum class CommonPrintType { Test, Tests, Image, QRCode, Cut }
