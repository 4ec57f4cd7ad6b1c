// Stand-in for kotlin-reflect's JvmMetadataVersion under an invented name (app.chats.async.DispatchLambda
// kind 21): the version this reader understands.
package metadata

class MetadataVersion(@JvmField val major: Int, @JvmField val minor: Int) {
    companion object {
        @JvmField
        val DEFAULT = MetadataVersion(2, 1)
    }
}
