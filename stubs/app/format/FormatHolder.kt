// ExoPlayer's format holder under the name IconCountStore's sample-stream case uses.
package app.format

typealias FormatHolder = com.google.android.exoplayer2.FormatHolder
