package app.log

/**
 * funcID is required, subFuncID may be null; all fields stay mutable.
 */
data class LogFilter(
    var funcID: Int,
    var subFuncID: Int?,
    var tags: List<String>,
)
