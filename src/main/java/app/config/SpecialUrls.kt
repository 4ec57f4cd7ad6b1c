package app.config

/** Endings of URLs that the browser hands to the download flow instead of loading (BrowserWebClient). */
object SpecialUrls {
    @JvmField
    val patterns: List<String> = listOf(".apk", ".zip", ".rar", ".7z", ".mp3")
}
