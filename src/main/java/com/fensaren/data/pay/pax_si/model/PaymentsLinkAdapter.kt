/*
 * Converts a PaymentsLink to and from JSON with Gson, writing its numeric value and reading the
 * number back into the matching constant.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class PaymentsLinkAdapter : TypeAdapter<PaymentsLink>() {

    override fun write(out: JsonWriter, value: PaymentsLink?) {
        if (value == null) {
            out.nullValue()
            return
        }

        out.value(value.value)
    }

    override fun read(`in`: JsonReader): PaymentsLink? {
        // A JSON null is consumed and maps to a null result.
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }

        val value = `in`.nextInt()

        // Scans every constant; a number that matches none throws instead of returning null.
        return PaymentsLink.values().firstOrNull { it.value == value }
            ?: throw IllegalArgumentException("Unknown PaymentsLink value: $value")
    }
}
