// Stand-ins for kotlin-reflect's deserialized class and its lazy annotations under invented names
// (app.chats.async.DispatchLambda kind 8): a ClassFrame's context holds the deserialization parts.
package deserialized

class FrameContext(@JvmField val holder: Any?)

open class ClassFrame(@JvmField val context: FrameContext)

/** Annotations computed on first use from compute, with storage's lock. */
class LazyAnnotations(@JvmField val storage: Any?, @JvmField val compute: Any?)
