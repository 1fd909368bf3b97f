/*
 * Wraps a BasicInfoFlag as status, defaulting to a freshly built flag set.
 */
package com.fensaren.data.printer.model

data class BasicInfo(
    var status: BasicInfoFlag = BasicInfoFlag(),
)
