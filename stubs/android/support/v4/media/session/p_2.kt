// Stand-in under a generated name for the holder app.codec.LaunchTask's kind 0 reads the player from
// (its field t): an ExoPlayer component listener's owner. Its three-argument form is kotlin-reflect's member
// annotation visitor as app.lambdas.CaseLambda's case 19 fills it: s the annotation loader, t the member
// annotations by signature, u the property constants.
package android.support.v4.media.session

import app.annotations.ArgumentVisitor
import app.annotations.BinaryAnnotationLoader
import app.annotations.storage.MemberSignatureKey
import app.names.ClassId
import app.names.Name
import app.reflect.runtime.ReflectAnnotationSource

open class p_2(@JvmField val t: Any?) {
    @JvmField var s: Any? = null
    @JvmField var u: Any? = null

    constructor(s: Any?, t: Any?, u: Any?) : this(t) {
        this.s = s
        this.u = u
    }

    // A visitor for the annotations of the member with this name and JVM descriptor
    fun L(name: Name, desc: String): MemberAnnotationVisitor = MemberAnnotationVisitor(this, MemberSignatureKey(name.asString() + desc))
}

/** Collects one member's annotations; at its end they are stored under the member's signature. */
class MemberAnnotationVisitor(@JvmField val outer: p_2, @JvmField val signature: MemberSignatureKey) {
    @JvmField val result = ArrayList<Any?>()

    @Suppress("UNCHECKED_CAST")
    fun visitParameterAnnotation(index: Int, classId: ClassId, source: ReflectAnnotationSource): ArgumentVisitor? {
        val key = MemberSignatureKey(signature.signature + "@" + index)
        val annotations = outer.t as HashMap<Any?, Any?>
        val list = annotations.getOrPut(key) { ArrayList<Any?>() } as ArrayList<Any?>
        return (outer.s as BinaryAnnotationLoader).loadAnnotation(classId, source, list)
    }

    @Suppress("UNCHECKED_CAST")
    fun visitEnd() {
        if (result.isNotEmpty()) (outer.t as HashMap<Any?, Any?>)[signature] = result
    }
}
