// The YouTube player library's listener under the name app.lambdas.CaseLambda's kind 16 uses.
package app.player.listeners

typealias PlayerListener = com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
