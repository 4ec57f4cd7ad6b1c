// Stand-in for kotlin-reflect's JavaResolverComponents under an invented name, with the parts
// app.chats.async.DispatchLambda kinds 20-21 use: the class finders over a class loader, the synthetic
// class generator, the storage, the source factory and the descriptor resolver.
package resolver

import names.ClassId

open class ClassFinder(@JvmField val classLoader: Any?)

/** Finds the Kotlin class of an id: a Holder of its class reader, or null. */
open class KotlinClassFinder(@JvmField val classLoader: Any?) {
    open fun findKotlinClass(id: ClassId, version: Any?): app.results.Holder? {
        val name = (if (id.packageFqName().isRoot()) "" else id.packageFqName().asString() + ".") +
            id.relativeClassName().asString().replace('.', '$')
        val klass = classloading.ClassLoading.tryLoadClass(classLoader as ClassLoader, name) ?: return null
        return app.utils.KotlinClassReader.create(klass)?.let { app.results.Holder(17, it) }
    }
}

open class SourceFactory {
    open fun sourceOf(element: Any?): Any? = descriptorbase.NoSource.INSTANCE
}

open class ClassDeserializer {
    open fun deserializeClass(id: ClassId, data: Any?): Any? = null
}

open class DeserializationComponents(@JvmField val classDeserializer: ClassDeserializer = ClassDeserializer())

open class DescriptorResolver(private val parts: DeserializationComponents = DeserializationComponents()) {
    /** The class data of a Kotlin class; this stand-in reads no metadata, so there is none. */
    open fun readClassData(kotlinClass: Any?): Any? = null

    open fun components(): DeserializationComponents = parts
}

open class ResolverContext(
    @JvmField val classFinder: ClassFinder,
    @JvmField val kotlinClassFinder: KotlinClassFinder,
    @JvmField val syntheticParts: Any?,
    @JvmField val storage: Any?,
    @JvmField val sourceFactory: SourceFactory,
    @JvmField val descriptorResolver: DescriptorResolver
)
