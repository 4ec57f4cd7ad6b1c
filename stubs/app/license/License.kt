// ExoPlayer's DRM key and provisioning requests under the names DrmSession's license case uses, and a
// stand-in for the failure it reports (MediaDrmCallbackException, whose constructor takes the request's
// data spec).
package app.license

import java.io.IOException

typealias KeyRequest = com.google.android.exoplayer2.drm.ExoMediaDrm.KeyRequest
typealias ProvisionRequest = com.google.android.exoplayer2.drm.ExoMediaDrm.ProvisionRequest

class DrmException(cause: Throwable) : IOException(cause)
