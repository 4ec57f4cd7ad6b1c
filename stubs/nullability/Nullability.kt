// Stand-in for kotlin-reflect's Java nullability qualifiers (NullabilityQualifier,
// NullabilityQualifierWithMigrationStatus, the type-and-qualifiers entry) as type.annotations uses them.
package nullability

enum class Nullability { NULLABLE, NOT_NULL, FORCE_FLEXIBILITY }

class NullabilityInfo(@JvmField val qualifier: Nullability, @JvmField val isForWarningOnly: Boolean)

// A type, the qualifiers resolved for it and the type parameter it stands for
class TypeEntry(@JvmField val type: Any?, @JvmField val qualifiers: Any?, @JvmField val typeParameter: Any?)
