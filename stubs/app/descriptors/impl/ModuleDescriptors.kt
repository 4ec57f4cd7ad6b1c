// Stand-in for kotlin-reflect's ModuleDescriptorImpl and LazyPackageViewDescriptorImpl as
// app.lambdas.CaseLambda's package-view case (1) builds them, and a descriptor a signature is taken of (6).
package app.descriptors.impl

import app.names.FqName

class ModuleDescriptorImpl(@JvmField val storageManager: Any?)

class LazyPackageDescriptor(@JvmField val module: ModuleDescriptorImpl, @JvmField val fqName: FqName, @JvmField val storageManager: Any?)
