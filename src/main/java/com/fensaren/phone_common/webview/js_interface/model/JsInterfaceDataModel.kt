/*
 * Immutable record of a method name, its parameter map and a callback string.
 */
package com.fensaren.phone_common.webview.js_interface.model

data class JsInterfaceDataModel(
    val method: String,
    val params: Map<String, Any>,
    val callback: String
)
