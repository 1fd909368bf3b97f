/*
 * Keeps user settings in one shared in-memory map, loading each key from AppCache on its first
 * read and reusing that value afterwards. The blocking getters wrap the suspending reads in
 * runBlocking with a time limit, and fall back to an empty string or false when the limit is hit.
 */
package com.fensaren.data.delivery.go_food

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.AppCache
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

class DralaRelUserManager {

    companion object {
        private val cache: MutableMap<String, String> = ConcurrentHashMap()

        val cacheMap: MutableMap<String, String>
            get() {
                return cache
            }

        // Returns the in-memory value for the key, loading it from AppCache on first access.
        private suspend fun commonGet(key: String): String {
            // getOrPut also stores an empty result, so AppCache is not read again for that key
            // unless cacheMap changes.
            return cacheMap.getOrPut(
                key
            ) { AppCache.getString(Utils.getApp(), key, "") }
        }

        suspend fun getAccessToken(): String {
            return commonGet("preference_key_go_food_cache_user_info_access_token")
        }

        fun getAccessTokenInBlocking(): String {
            return runBlocking {
                // A read longer than 2000 ms gives null, so the caller gets "".
                withTimeoutOrNull(2000) {
                    getAccessToken()
                } ?: ""
            }
        }

        fun getUUID(): String {
            return runBlocking {
                withTimeoutOrNull(2000) {
                    commonGet("preference_key_go_food_cache_user_info_uuid")
                } ?: ""
            }
        }

        // Acceptance mode "1" means orders are accepted manually.
        fun isManual(): Boolean {
            return runBlocking {
                // On timeout the result is null, which is not "1", so this returns false.
                withTimeoutOrNull(500) {
                    commonGet("preference_key_go_food_cache_user_info_acceptance_mode")
                } == "1"
            }
        }

        /**
         * The shop id and the restaurant id both return the cached UUID value.
         */
        fun getShopId(): String = getUUID()

        fun restaurantId(): String = getUUID()

        fun canAcceptOrder(): Boolean = isManual()

        /**
         * Makes a fresh random UUID on each call and does not store it.
         */
        fun newUuid(): String = UUID.randomUUID().toString()
    }
}
