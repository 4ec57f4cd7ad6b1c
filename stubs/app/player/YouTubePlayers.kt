// The YouTube player library's player and listener (android-youtube-player core), and a stand-in for its
// internal player implementation that keeps the listener set app.lambdas.CaseLambda's kind 16 adds to.
package app.player

typealias YouTubePlayer = com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
