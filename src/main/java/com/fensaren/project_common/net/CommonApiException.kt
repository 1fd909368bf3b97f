package com.fensaren.project_common.net

/**
 * msg defaults to "" but may still be passed as null.
 */
class CommonApiException(override val msg: String? = ""): CommonException(msg)
