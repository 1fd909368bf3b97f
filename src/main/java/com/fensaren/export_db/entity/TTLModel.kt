/*
 * Wraps a nullable next-update TTL with no default, so callers must pass it.
 */
package com.fensaren.export_db.entity

data class TTLModel(
    var next_update_ttl: Long?
)
