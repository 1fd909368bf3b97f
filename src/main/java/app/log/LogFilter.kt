package app.log

/**
 * funcId is required, subFuncId may be null; all fields stay mutable.
 */
data class LogFilter(
    var funcId: Int,
    var subFuncId: Int?,
    var tags: List<String>,
)
