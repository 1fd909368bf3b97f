/*
 * Stores and reads typed values in the preferences DataStore given by CacheKeyWhitelist.dataStore,
 * with models kept as Gson JSON under string keys. Each save or remove runs one edit transaction.
 * Each read takes the first snapshot of the data flow, and a read error becomes empty preferences,
 * so the caller's default is returned. String reads log a missing value when its key is listed by
 * CacheKeyWhitelist.inspectKeys.
 */
package com.fensaren.project_common.cache

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils

object AppCache {

    /**
     * Removing a key that holds no value leaves the other entries as they are.
     */
    suspend fun removeBool(context: Context, key: String) {
        CacheKeyWhitelist.dataStore(context).edit { it.remove(booleanPreferencesKey(key)) }
    }

    suspend fun removeLong(context: Context, key: String) {
        CacheKeyWhitelist.dataStore(context).edit { it.remove(longPreferencesKey(key)) }
    }

    suspend fun removeStringSafe(context: Context, key: String){
        return removeString(context, key)
    }

    suspend fun removeString(context: Context, key: String) {
        CacheKeyWhitelist.dataStore(context).edit { it.remove(stringPreferencesKey(key)) }
    }

    /**
     * Models share the string key space, so removeModel and removeString with the same key drop
     * the same entry.
     */
    suspend fun removeModel(context: Context, key: String) = removeString(context, key)

    /**
     * An absent or empty stored string gives null without parsing, and JSON that Gson fails to
     * convert to T is caught and also gives null. The reified T supplies the class token.
     */
    suspend inline fun <reified T> getModel(context: Context, key: String): T? =
        getString(context, key, "").takeIf { it.isNotEmpty() }
            ?.let { runCatching { GsonUtils.fromJson(it, T::class.java) }.getOrNull() }

    /**
     * The value is stored as a JSON string and is read back by getModel with the same key.
     */
    suspend fun saveModel(context: Context, key: String, value: Any) =
        saveString(context, key, GsonUtils.toJson(value))

    suspend fun saveBool(context: Context, key: String, value: Boolean) {
        CacheKeyWhitelist.dataStore(context).edit { it[booleanPreferencesKey(key)] = value }
    }

    suspend fun saveLong(context: Context, key: String, value: Long) {
        CacheKeyWhitelist.dataStore(context).edit { it[longPreferencesKey(key)] = value }
    }

    suspend fun saveString(context: Context, key: String, value: String) {
        CacheKeyWhitelist.dataStore(context).edit { it[stringPreferencesKey(key)] = value }
    }

    suspend fun getBool(context: Context, key: String, defaultValue: Boolean): Boolean {
        val preferences = CacheKeyWhitelist.dataStore(context).data
            .catch { emit(emptyPreferences()) }.first()
        return preferences?.get(booleanPreferencesKey(key)) ?: defaultValue
    }

    suspend fun getLong(context: Context, key: String, defaultValue: Long): Long {
        val preferences = CacheKeyWhitelist.dataStore(context).data
            .catch { emit(emptyPreferences()) }.first()
        return preferences?.get(longPreferencesKey(key)) ?: defaultValue
    }

    suspend fun getString(
        context: Context,
        key: String,
        defaultValue: String,
        isInspect: Boolean = true
    ): String {
        val preferences = CacheKeyWhitelist.dataStore(context).data
            .catch { emit(emptyPreferences()) }.first()
        return preferences?.get(stringPreferencesKey(key)) ?: run {
            // Unwatched keys, or calls with isInspect false, return the default quietly. A watched
            // key still returns the default after logging, so getModel on a watched key that was
            // never saved logs once and then yields null.
            if (CacheKeyWhitelist.inspectKeys().contains(key).not() || isInspect.not()) {
                return@run defaultValue
            }
            // a watched key is missing: log where it was read from
            LogUtils.Companion.writeLog(
                "Exception",
                mapOf("func" to "getString", "key" to key, "stackTrace" to LogUtils.Companion.callStack())
            )
            defaultValue
        }
    }
}
