package app.config2

import app.format.AppRuntimeConfig

object ServerUrls {

    /**
     * This is evaluated on each access, so it always follows the current isDevBuild value; the system
     * property "web.base.url" points the web pages at another host (e.g. this machine).
     */
    val posUrl: String
        get() = System.getProperty("web.base.url") ?: if (AppRuntimeConfig.isDevBuild) {
            "https://dev-us.pos.example/#/"
        } else {
            "https://pos.example/#/"
        }

    val marketplaceUrl: String
        get() = System.getProperty("web.base.url") ?: if (AppRuntimeConfig.isDevBuild) {
            "https://dev-us-mp.example/#/"
        } else {
            "https://mp.example/#/"
        }
}
