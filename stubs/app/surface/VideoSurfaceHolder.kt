// Stand-in for ExoPlayer's spherical surface view holder (app.dispatch.DispatchRunnable kind 18): its
// texture, surface and the players it shows.
package app.surface

import android.graphics.SurfaceTexture
import android.view.Surface
import app.player.ChatServiceHolder

class VideoSurfaceHolder {
    @JvmField var surfaceTexture: SurfaceTexture? = null
    @JvmField var surface: Surface? = null
    @JvmField val listeners = ArrayList<ChatServiceHolder>()
}
