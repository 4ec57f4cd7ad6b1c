// ExoPlayer's assertions under the name DrmSession calls
package app.util

typealias Assertions = com.google.android.exoplayer2.util.Assertions
