// Stand-in for kotlin-reflect's member signatures and the annotations stored per member signature.
package app.annotations.storage

data class MemberSignatureKey(val signature: String)

class AnnotationStorage(
    @JvmField val memberAnnotations: Map<Any?, Any?>,
    @JvmField val propertyConstants: Map<Any?, Any?>,
    @JvmField val annotationParametersDefaultValues: Map<Any?, Any?>,
)
