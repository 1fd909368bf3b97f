package app.config2

import app.format.AppRuntimeConfig

object ServerUrls {

    /**
     * This is evaluated on each access, so it always follows the current isDevBuild value.
     */
    val posUrl: String
        get() = if (AppRuntimeConfig.isDevBuild) {
            "https://dev-us.pos.example/#/"
        } else {
            "https://pos.example/#/"
        }

    val marketplaceUrl: String
        get() = if (AppRuntimeConfig.isDevBuild) {
            "https://dev-us-mp.example/#/"
        } else {
            "https://mp.example/#/"
        }
}
