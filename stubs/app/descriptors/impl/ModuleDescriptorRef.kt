// Stand-in for kotlin-reflect's module descriptor under an invented name: a descriptor with its name
// (app.chats.async.DispatchLambda kind 19).
package app.descriptors.impl

open class ModuleDescriptorRef(override val name: Any?) : descriptors.DescriptorRef
