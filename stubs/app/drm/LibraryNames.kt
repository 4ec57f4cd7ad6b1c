// Glide's engine resource under the name app.drm's classes use (IconCountStore's transcoder case,
// DrmSession's active-resource case).
package app.drm

typealias Resource<Z> = com.bumptech.glide.load.engine.Resource<Z>
