/*
 * Converts Language values to and from their code strings for Gson, passing JSON null through as
 * null in both directions.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class LanguageAdapter : TypeAdapter<Language>() {

    override fun read(`in`: JsonReader): Language? {
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        val code = `in`.nextString()
        // The first value whose code equals the string is returned; a code that matches no value
        // throws rather than returning null.
        return Language.values().firstOrNull { it.code == code } ?: throw IllegalArgumentException("Unknown Language code: $code")
    }

    override fun write(out: JsonWriter, value: Language?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.value(value.code)
    }
}
