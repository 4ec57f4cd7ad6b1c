package app.config

import config.AppConfig

/**
 * The site's other hosts: a link to one of them or a subdomain stays in the app (AppUtils.isKnownHost),
 * and the browser rewrites it to the domain in use. The domain in use is not among them, or the
 * browser would stop and reload each of its own pages and never see their logout links.
 */
object TrustedHosts {
    @JvmStatic
    val hosts: List<String>
        get() = listOf("main-host.example", "backup-host.example").filter { it != AppConfig.domain }
}
