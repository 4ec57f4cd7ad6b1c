// Stand-in for kotlin-reflect's annotated element a type-qualifier context starts from.
package sources

interface AnnotationSource
