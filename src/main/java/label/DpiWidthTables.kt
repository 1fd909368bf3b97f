/*
 * Lookup tables that ReceiptBuilder uses to turn a paper size and resolution key into a pixel
 * width.
 */
package label

object DpiWidthTables {
    // 58mm 纸张对应的宽度（单位：像素）
    val widths58mm: Map<String, Int> = mapOf(
        "180dpi" to 384,
        "203dpi" to 410,
        "300dpi" to 665
    )

    // 80mm 纸张对应的宽度（单位：像素）
    val widths80mm: Map<String, Int> = mapOf(
        "180dpi" to 576,
        "203dpi" to 640,
        "300dpi" to 945
    )
}
