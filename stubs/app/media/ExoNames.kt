// ExoPlayer's constants (DRM scheme UUIDs) and media format under the names DrmSession uses.
package app.media

typealias DrmUuids = com.google.android.exoplayer2.C
typealias MediaFormat = com.google.android.exoplayer2.Format
