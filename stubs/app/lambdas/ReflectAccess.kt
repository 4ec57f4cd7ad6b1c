// Stand-in accessors of kotlin-reflect's descriptors that app.lambdas.CaseLambda's case 18 reads: a callable's
// value parameters and a parameter's type. The stand-in class descriptors declare no value parameters.
package app.lambdas

import app.descriptors.ClassDescriptor
import app.descriptors.impl.ValueParameterRef

internal val ClassDescriptor.valueParameters: List<ValueParameterRef>
    get() = emptyList()

internal val ValueParameterRef.type
    get() = getType()
