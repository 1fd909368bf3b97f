/*
 * Serializable, mutable customer tag with a color, an id and a name.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * All fields have defaults, so a tag can be built with no arguments; the name then is an
 * underscore.
 */
data class CustomerTagModel(
    var color: String = "",
    var id: String = "",
    var name: String = "_"
) : Serializable
