package app.config

import config.AppConfig

/**
 * The site's own hosts: a link to one of them or a subdomain stays in the app (AppUtils.isKnownHost),
 * and the browser rewrites it to the domain in use.
 */
object TrustedHosts {
    @JvmStatic
    val hosts: List<String>
        get() = listOf(AppConfig.domain)
}
