// ExoPlayer's ParsableByteArray under the name IconCountStore's varint-reader case uses (its scratch bytes).
package app.util

typealias BitstreamReader = com.google.android.exoplayer2.util.ParsableByteArray

// ExoPlayer's assertions under the name DrmSession calls
typealias Assertions = com.google.android.exoplayer2.util.Assertions
