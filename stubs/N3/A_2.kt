// Stand-in for ExoPlayer's Util (com.google.android.exoplayer2.util.Util) under its generated name: a is
// the device's SDK level (Util.SDK_INT).
package N3

object A_2 {
    @JvmField val a: Int = com.google.android.exoplayer2.util.Util.SDK_INT
}
