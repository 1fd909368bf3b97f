package app.interceptor

// Drops params whose value is empty
fun Map<String, String>.filterBlankParams(): MutableMap<String, String> {
    // A mutableMapOf keeps the caller's key order, which the signature depends on.
    val filterMap = mutableMapOf<String, String>()
    this.forEach { (key, value) ->
        if (value.isNotEmpty()) {
            filterMap[key] = value
        }
    }
    return filterMap
}
