// Stand-in for kotlin-reflect's module and member descriptors under an invented name: a descriptor with its
// name (app.chats.async.DispatchLambda kind 19) and the JVM signature it has in its class
// ("java/lang/Number.toInt()I"; app.lambdas.CaseLambda's signature case, 6).
package app.descriptors.impl

open class ModuleDescriptorRef(override val name: Any?, @JvmField val jvmSignature: String = "") : descriptors.DescriptorRef
