/*
 * A value parameter whose default value comes from a NoArgAction wrapped in a LazyValue. copy
 * builds a fresh parameter for a new owner, name and index. It keeps the annotations, type,
 * default flag, crossinline, noinline and vararg type, but drops the original reference and the
 * source. It passes a TextareaDeferredAction over this parameter as the new default factory.
 */
package app.descriptors.impl

import app.chat.ui.TextareaDeferredAction
import app.descriptors.Annotations
import app.descriptors.CallableDescriptor
import app.descriptors.Name
import app.descriptors.SourceElement
import app.descriptors.types.KotlinType
import app.util.LazyValue
import app.util.NoArgAction

class ValueParameter(containingDeclaration: CallableDescriptor, original: ValueParameterRef?, index: Int, annotations: Annotations, name: Name, outType: KotlinType, declaresDefaultValue: Boolean, isCrossinline: Boolean, isNoinline: Boolean, varargElementType: KotlinType?, source: SourceElement, defaultValueFactory: NoArgAction) : ValueParameterRef(containingDeclaration, original, index, annotations, name, outType, declaresDefaultValue, isCrossinline, isNoinline, varargElementType, source) {
    private val defaultValue = LazyValue(defaultValueFactory)

    /** The lazily made value, under the name the deferred copy action reads it by. */
    val cachedValues get() = defaultValue

    @Override
    override fun copy(newOwner: CallableDescriptor, newName: Name, newIndex: Int): ValueParameterRef {
        // Because null is passed as original, the copy's only link back to this parameter is the
        // deferred action built from this.
        return ValueParameter(newOwner, null, newIndex, getAnnotations(), newName, getType(), declaresDefaultValue(), isCrossinline(), isNoinline(), getVarargElementType(), SourceElement.NO_SOURCE, TextareaDeferredAction(12, this))
    }
}
