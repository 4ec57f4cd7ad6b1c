// Stand-in for kotlin-reflect's copyWithNewDefaultTypeQualifiers: a resolution context with the annotations'
// default qualifiers (the name app.lambdas.CaseLambda's case 12 calls it by).
package app.providers

import app.descriptors.java.LazyResolverContext

class QualifiedContext(@JvmField val context: LazyResolverContext, @JvmField val annotations: Any?)

object MediaRepositoryProvider {
    @JvmStatic fun withAnnotations(context: LazyResolverContext, annotations: Any?): QualifiedContext = QualifiedContext(context, annotations)
}
