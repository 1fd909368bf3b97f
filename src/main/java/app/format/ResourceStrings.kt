/*
 * Resolves string resources through the top activity, or through the application when no activity
 * is open. If the lookup throws, the resource id is returned as decimal text.
 */
package app.format

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils

class ResourceStrings {
    companion object{
        fun getString2(id:Int):String {
            return try {
                val topActivity = ActivityUtils.getTopActivity()
                StringUtils.null2Length0((topActivity ?: Utils.getApp()).getString(id))
            }catch (e: Exception) {
                e.printStackTrace()
                id.toString()
            }
        }
        /**
         * Delegates to getString2, so it shares the same fallback.
         */
        fun getString(id: Int): String = getString2(id)

        fun getFormattedString(id: Int, params: String): String {
            return  try {
                val topActivity = ActivityUtils.getTopActivity()
                // params fills the resource's format arguments as a single value.
                StringUtils.null2Length0((topActivity ?: Utils.getApp()).getString(id, params))
            }catch (e: Exception) {
                e.printStackTrace()
                id.toString()
            }
        }

    }

}
