package converter

import com.google.gson.Gson

/**
 * Reads a POSLink SDK response as the app's model of it: the same object when it already is one,
 * otherwise field by field through Gson.
 */
object PaxResponseConverter {
    private val gson = Gson()

    fun <T> convert(response: Any?, type: Class<T>): T =
        if (type.isInstance(response)) type.cast(response)!! else gson.fromJson(gson.toJsonTree(response), type)
}
