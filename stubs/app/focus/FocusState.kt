// Stand-in for ExoPlayer's audio focus state as DrmSession's kind-4 case names it.
package app.focus

enum class FocusState { DEFAULT }
