// Stand-in for kotlin-reflect's SimpleType as a class descriptor's default type.
package app.typesystem

interface KotlinType
