// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: a media session's player info, callbacks and holder, and ExoPlayer's format and source info.
package app.player

import app.actions.ActionSet
import app.cues.CueBatch

class PlayerInfo

class SourceInfo

class MediaFormat(@JvmField val mimeType: String?)

class PlayerState { @JvmField var playerInfo: PlayerInfo? = null }

class ChatServiceHolder {
    @JvmField val state = PlayerState()
    @JvmField val session = ChatSession()
}

interface PageSelectedCallback {
    fun onInfoChanged(info: PlayerInfo?)
    fun onActionSet(actions: ActionSet?)
    fun onCueBatch(cues: CueBatch?)
}
