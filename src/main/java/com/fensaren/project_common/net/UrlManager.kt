/*
 * Looks up a domain URL by key in the "domains" entry of the config data. It returns an empty
 * string when that entry isn't a LinkedTreeMap, when the key is missing or empty, or when parsing
 * throws, in which case the error is logged.
 */
package com.fensaren.project_common.net

import com.google.gson.internal.LinkedTreeMap
import app.config.MobConfig
import logging.Logger
import org.json.JSONObject

object UrlManager {
    fun getDomainUrl(keyDomain: String): String {
        try {
            val domains = MobConfig.configData["domains"]
            Logger.info("url-manager %s", domains)
            if (domains is LinkedTreeMap<*, *>) {
                val domainUrl = JSONObject(domains as Map<*, *>).optString(keyDomain)
                if (!domainUrl.isNullOrEmpty()) {
                    return domainUrl
                }
            }
        } catch (e: Exception) {
            Logger.error("url-manager, json parse exception === %s", e.message.toString())
        }
        return ""
    }
}
