// Stand-in for kotlin-reflect's KotlinType as app.descriptors.impl.ValueParameter holds it.
package app.descriptors.types

interface KotlinType
