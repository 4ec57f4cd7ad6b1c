// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: ExoPlayer's timestamp scaler and the video frame info it scales by.
package app.stream

interface TimestampScaler { fun scaleTimestamp(l: Long): Long }

class VideoFrameInfo(@JvmField val timeBase: Long, @JvmField val maxUnits: Long)
