// Stand-in for ExoPlayer's DashMediaSource as app.holder.MultiRoleHolder's time-offset kind reports to it:
// a resolved time offset, or a manifest refresh when it could not be resolved.
package dash

interface ManifestResolver {
    fun refreshManifest(force: Boolean)
}

interface DashSource {
    val resolver: ManifestResolver
    fun onResolved()
}
