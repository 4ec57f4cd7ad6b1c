// Stand-in for kotlin-reflect's KotlinType under the types package: its constructor names the declared
// classifier (app.chats.async.DispatchLambda kind 23).
package types

open class TypeConstructor(private val classifier: Any?) {
    open fun declarationDescriptor(): Any? = classifier
}

open class KotlinType(private val constructor: TypeConstructor) {
    open fun typeConstructor(): TypeConstructor = constructor
}
