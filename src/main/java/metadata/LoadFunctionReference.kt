/*
 * A singleton callable reference of arity two to MemberDeserializer.loadFunction: invoking it with
 * a deserializer and a ProtoBuf function proto calls loadFunction on that receiver. name, getOwner
 * and getSignature supply reflection metadata naming the target member by its JVM descriptor.
 */
package metadata

import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer as r
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Function as y_2

object LoadFunctionReference : FunctionReference(2), Function2<r, y_2, Any?> {
    override val name: String
        get() = "loadFunction"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(r::class.java)

    override fun getSignature(): String =
        "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;"

    override fun invoke(receiver: r, proto: y_2) = receiver.loadFunction(proto)
}
