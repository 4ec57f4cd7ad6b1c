// Stand-in for kotlin-reflect's enum class entries data under an invented name: the entries by name (map)
// and the lazily computed names of the enum's members (lazyNames), as app.chats.async.DispatchLambda
// kind 8 reads them.
package type.annotations

class AnnotationVisitorSlot(@JvmField val map: Map<*, *>, @JvmField val lazyNames: Any?)
