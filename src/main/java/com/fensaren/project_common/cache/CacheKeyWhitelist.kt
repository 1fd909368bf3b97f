package com.fensaren.project_common.cache

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.appCacheStore: DataStore<Preferences> by preferencesDataStore(name = "app_cache")

/**
 * The preferences store behind AppCache, and the cache keys whose absence or unreadable value is
 * logged: the session that login writes and the screens read.
 */
object CacheKeyWhitelist {
    fun dataStore(context: Context): DataStore<Preferences> = context.applicationContext.appCacheStore

    fun keys(): Set<String> = setOf("user", "user_id", "user_token", "shop", "cur_shop_id", "cur_shop_name", "cur_store_code")

    // the callers name the same list in these forms too
    fun getKeys() = keys()
    fun inspectKeys() = keys()
    fun whitelistedKeys() = keys()
    fun monitoredKeys() = keys()
    fun getWhitelist() = keys()
}
