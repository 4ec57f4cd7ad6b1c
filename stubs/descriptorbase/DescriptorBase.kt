// Stand-ins for kotlin-reflect's ClassDescriptor and SourceElement.NO_SOURCE under invented names
// (app.chats.async.DispatchLambda kinds 8, 20).
package descriptorbase

interface ClassDescriptor

class NoSource private constructor() {
    companion object {
        @JvmField
        val INSTANCE = NoSource()
    }
}
