// ExoPlayer's decoder input buffer under the name IconCountStore's sample-stream case uses.
package app.buffer

typealias DecoderBuffer = com.google.android.exoplayer2.decoder.DecoderInputBuffer
