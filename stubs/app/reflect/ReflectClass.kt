// Stand-in for kotlin-reflect's reading of a class's @Metadata header (ReflectKotlinClass and its
// annotation visitors), which ChatHelpers.createReflectClass runs under these names; only the
// library's own code path reaches it.
package app.reflect

import app.header.ClassHeader

/** A class with the Kotlin header read from it. */
class ReflectClass(@JvmField val klass: Class<*>, @JvmField val header: ClassHeader)
