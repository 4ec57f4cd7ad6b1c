// Stand-in for a media library's event dispatcher that MultiTaskRunnable's kind 8 calls: it hands
// a result to its target under a session id. No app code constructs that kind.
package playback

class ResultPayload

interface PlaybackTarget {
    fun onResult(id: Int, payload: ResultPayload)
}

class PlaybackDispatcher {
    fun dispatch(id: Int, payload: ResultPayload, target: PlaybackTarget) {
        target.onResult(id, payload)
    }
}
