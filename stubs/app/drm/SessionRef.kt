// Stand-in for a media library's session reference that MultiTaskRunnable's kind 8 hands to the
// playback event dispatcher by its id; no app code constructs that kind.
package app.drm

class SessionRef(@JvmField val id: Int)
