/*
 * Generic response wrapper with a code and optional xid, msg, reason and data.
 */
package com.fensaren.project_common.model

data class BaseModel<T>(
    val xid: String? = null, val code: Int, val msg: String? = null, val reason :String? = null, val data: T? = null
)
