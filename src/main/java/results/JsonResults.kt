package results

import com.blankj.utilcode.util.GsonUtils

/**
 * The answer handed to a web page's JS callback: {"code", "msg", "data"} as JSON text.
 */
object JsonResults {
    fun buildResult(code: Int = 0, msg: String = "", data: Any? = null): String =
        GsonUtils.toJson(mapOf("code" to code, "msg" to msg, "data" to data))
}
