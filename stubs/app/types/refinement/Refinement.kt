// Stand-in for kotlin-reflect's KotlinTypeRefiner settings and context that CaseLambda's refinement constructor
// accepts and does not keep.
package app.types.refinement

interface RefinementSettings

interface RefinementContext
