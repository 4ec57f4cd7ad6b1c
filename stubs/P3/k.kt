// Stand-in for ExoPlayer's SphericalGLSurfaceView under its generated name, as its surface release
// (app.chat.callbacks.DispatchTask2 kind 20; no app code constructs that kind) uses it: y the surface,
// x its texture, b the video surface listeners (players, told the surface is gone).
package P3

import android.graphics.SurfaceTexture
import android.view.Surface
import java.util.concurrent.CopyOnWriteArrayList

class k {
    @JvmField var y: Surface? = null
    @JvmField var x: SurfaceTexture? = null
    @JvmField val b = CopyOnWriteArrayList<M2.B_2>()
}
