// kotlin-reflect's TypeAndDefaultQualifiers under the name app.lambdas.CaseLambda's case 17 uses: the same entry
// type.annotations.TypeAnnotationContext walks (a type, its default qualifiers, the type parameter it fills).
package app.types.qualifiers

typealias TypeWithQualifiers = nullability.TypeEntry
