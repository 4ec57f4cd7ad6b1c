// Stand-in for ExoPlayer's MediaCodecAudioRenderer and its AudioRendererEventListener.EventDispatcher as
// app.multi.DelegatingHelper's audio-sink kind reports a sink error through them: the error is posted to the
// dispatcher's handler and handed to its listener there.
package app.media2

import android.os.Handler

fun interface AudioErrorListener {
    fun onAudioSinkError(error: Exception)
}

class AudioEventDispatcher(@JvmField val handler: Handler?, @JvmField val listener: AudioErrorListener?)

class MediaAudioRenderer(@JvmField val eventDispatcher: AudioEventDispatcher)

class AudioErrorTask(@JvmField val dispatcher: AudioEventDispatcher, @JvmField val error: Exception, @JvmField val kind: Int) : Runnable {
    override fun run() {
        dispatcher.listener?.onAudioSinkError(error)
    }
}
