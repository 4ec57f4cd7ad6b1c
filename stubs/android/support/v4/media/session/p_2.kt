// Stand-in under a generated name for the holder app.codec.LaunchTask's kind 0 reads the player from
// (its field t): an ExoPlayer component listener's owner.
package android.support.v4.media.session

open class p_2(@JvmField val t: Any?)
