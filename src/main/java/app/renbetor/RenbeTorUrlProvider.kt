/*
 * Builds web addresses from domains in the remote config map, falls back to fixed server URLs, and
 * opens the result with a path.
 */
package app.renbetor

import android.content.Context
import app.config.MobConfig
import app.config2.ServerUrls
import link.LinkOpeners

object RenbeTorUrlProvider {
    val PAD: String
        get() {
            val cfg = MobConfig.configData["renbetor_domains"] as? Map<*, *>
            val phoneCfg = cfg?.get("OrderPin") as? Map<*, *>
            val domain = phoneCfg?.get("domain_renbetor_pad") as? String ?: ""
            return if (domain.isNotEmpty()) "https://$domain/#/" else ServerUrls.posUrl
        }

    val PHONE: String
        get() {
            val cfg = MobConfig.configData["renbetor_domains"] as? Map<*, *>
            val phoneCfg = cfg?.get("OrderPin") as? Map<*, *>
            val domain = phoneCfg?.get("domain_renbetor_phone") as? String ?: ""
            return if (domain.isNotEmpty()) "https://$domain/#/" else ServerUrls.marketplaceUrl
        }

    fun openRenbeTor(context: Context, path: String, isPad: Boolean = false) {
        val domain = if (isPad) PAD else PHONE
        // path is appended as is after the fragment marker.
        LinkOpeners(context).open("$domain$path", false)
    }
}
