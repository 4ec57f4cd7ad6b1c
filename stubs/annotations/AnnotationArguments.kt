// Stand-in for kotlin-reflect's Java annotation argument mapping (JavaAnnotationMapper: the
// @Retention and @Target arguments of a Java annotation turned into Kotlin ones), under the names
// app.chat.ui.TextareaDeferredAction (kinds 15-16) uses. Holders with the members called.
package annotations

import naming.Name

// The argument names the mapped annotations are keyed by
object ArgumentNames {
    @JvmField val enumArgument: Name = Name.of("value")
    @JvmField val listArgument: Name = Name.of("allowedTargets")
}

// A Java annotation's single argument (the retention of @Retention)
class ClassRef(@JvmField val argument: Any?)

// A Java annotation's array argument (the targets of @Target)
class ClassRefHolder(@JvmField val argument: Any?)

object MapConstants {
    // Java retention names and the Kotlin retention each one maps to
    @JvmField val enumEntries: Map<String, AnnotationRetention> = mapOf(
        "RUNTIME" to AnnotationRetention.RUNTIME,
        "CLASS" to AnnotationRetention.BINARY,
        "SOURCE" to AnnotationRetention.SOURCE
    )

    // The target values of the given Java target arguments: an empty list gives no value
    @JvmStatic fun createValue(arguments: List<*>): List<*>? = if (arguments.isEmpty()) null else arguments
}
