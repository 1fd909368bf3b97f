/*
 * Base type whose msg is its own property, because the RuntimeException itself is given no
 * message.
 */
package com.fensaren.project_common.net

open class CommonException(open val msg: String?): RuntimeException()
