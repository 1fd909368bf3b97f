/*
 * A process-wide concurrent map of NewReceiptTemplateModel keyed by String; getCache returns the
 * live map itself, so every caller shares its changes.
 */
package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.NewReceiptTemplateModel
import java.util.concurrent.ConcurrentHashMap

object ReceiptTemplateCache {

    private val cache = ConcurrentHashMap<String, NewReceiptTemplateModel>()

    fun getCache(): ConcurrentHashMap<String, NewReceiptTemplateModel> {
        return cache
    }
}
