package com.fensaren.data.table.exception

/**
 * The table already holds as many codes as it may; no further code is generated.
 */
class GeneratedCodeLimitException : RuntimeException()
