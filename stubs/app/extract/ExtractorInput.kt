// ExoPlayer's extractor input under the name IconCountStore's varint-reader case uses.
package app.extract

typealias ExtractorInput = com.google.android.exoplayer2.extractor.ExtractorInput
