// Stand-in for kotlin-reflect's ModuleDescriptorImpl with the members app.chat.ui.TextareaDeferredAction
// (kind 11) reads, and the storage manager app.lambdas.CaseLambda's package-view case (1) builds it with.
package app.descriptors.impl

class ModuleDescriptorImpl(@JvmField val name: String, @JvmField val storageManager: Any? = null) {
    // The modules this one depends on, itself included; null until set
    class Dependencies(@JvmField val allModules: List<ModuleDescriptorImpl>)

    @JvmField var dependencies: Dependencies? = null
    @JvmField var provider: Any? = null
    @JvmField var isValid = true

    fun assertValid() {
        if (!isValid) throw IllegalStateException("Accessing invalid module descriptor $name")
    }
}
