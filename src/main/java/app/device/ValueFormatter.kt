/*
 * Renders arbitrary values as readable strings and snapshots an object's instance fields through
 * reflection. formatValue dispatches on runtime type and recurses through formatCollection and
 * formatMap. Nested lists, maps and arrays are therefore rendered element by element.
 */
package app.device

import java.lang.reflect.Modifier

internal class ValueFormatter {
    companion object {
        fun formatCollection(values: Collection<*>): String {
            val buffer = StringBuilder()
            buffer.append("[")
            var i = 0
            for (element in values) {
                buffer.append(formatValue(element))
                // The index check leaves out the separator after the last element, so listOf(1, 2,
                // 3) gives "[1, 2, 3]" and an empty collection gives "[]".
                if (i != values.size - 1) {
                    buffer.append(", ")
                }
                i++
            }
            buffer.append("]")

            return buffer.toString()
        }

        fun formatMap(map: Map<*, *>): String {
            val buffer = StringBuilder()
            buffer.append("[")
            var i = 0
            for ((key, value) in map) {
                // Entries render as "[a : 1, b : 2]", in the map's own iteration order.
                buffer.append(formatValue(key) + " : " + formatValue(value))
                if (i != map.size - 1) {
                    buffer.append(", ")
                }
                i++
            }
            buffer.append("]")

            return buffer.toString()
        }

        fun formatValue(value: Any?): String {
            try {
                // Bytes print as two uppercase hex digits: 10 gives 0A and -1 gives FF. String is
                // matched before Collection, and null falls to toString and gives "null". Any
                // thrown exception yields "Unknown".
                return when (value) {
                    is String -> value
                    is Byte -> String.format("%02X", value)
                    is Map<*, *> -> formatMap(value)
                    is Array<*> -> formatCollection(value.toList())
                    is IntArray -> formatCollection(value.toList())
                    is DoubleArray -> formatCollection(value.toList())
                    is FloatArray -> formatCollection(value.toList())
                    is CharArray -> formatCollection(value.toList())
                    is BooleanArray -> formatCollection(value.toList())
                    is LongArray -> formatCollection(value.toList())
                    is ShortArray -> formatCollection(value.toList())
                    is ByteArray -> formatCollection(value.toList())
                    is Collection<*> -> formatCollection(value)
                    else -> value.toString()
                }
            } catch (exception: Exception) {
                return "Unknown"
            }
        }

        fun toFieldMap(instance: Any): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            // Only fields declared by the runtime class itself are read, not inherited ones.
            // Static fields, such as a Kotlin companion reference, are skipped.
            val fields = instance::class.java.declaredFields
            for (field in fields) {
                if (Modifier.isStatic(field.modifiers)) {
                    continue
                }

                field.isAccessible = true
                val name = field.name
                val value = field.get(instance)

                result[name] = value
            }
            return result
        }

    }
}
