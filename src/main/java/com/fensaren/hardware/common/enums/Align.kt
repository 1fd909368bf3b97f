/*
 * Horizontal alignment for printed text, QR codes and bitmaps.
 */
package com.fensaren.hardware.common.enums

enum class Align { LEFT, CENTER, RIGHT }
