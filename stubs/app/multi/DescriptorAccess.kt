// Stand-in accessors of kotlin-reflect's descriptors that app.multi.DelegatingHelper's reflection kinds read
// (PropertyDescriptor's receivers and mutability, a class's inner-class scope); the stand-in descriptors carry
// no receivers, no var flag and no inner classes.
package app.multi

import app.descriptors.ClassDescriptor
import app.descriptors.ClassifierScope
import app.descriptors.PropertyDescriptor

internal fun PropertyDescriptor.dispatchReceiver(): Any? = null

internal fun PropertyDescriptor.extensionReceiver(): Any? = null

internal fun PropertyDescriptor.isVar(): Boolean = false

internal fun ClassDescriptor.innerClassesScope(): ClassifierScope? = this as? ClassifierScope
