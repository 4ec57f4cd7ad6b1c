package config

/**
 * Hosts besides the site's own domain that get the app's start cookies (json, dpr) too
 * (MultiRoleHolder.setCookie). This build serves the site from one domain only.
 */
object CookieDomains {
    @JvmField
    val additionalHosts: List<String> = ArrayList()
}
