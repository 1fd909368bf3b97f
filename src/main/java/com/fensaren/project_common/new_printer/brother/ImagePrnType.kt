/*
 * Kinds of image print input, carried by name in ImagePrintData.
 */
package com.fensaren.project_common.new_printer.brother

enum class ImagePrnType {
    ImageFile,
    ImageFiles,
    BitmapData,
    Closures
}
