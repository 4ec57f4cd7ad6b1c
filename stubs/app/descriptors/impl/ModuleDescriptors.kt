// Stand-in for kotlin-reflect's LazyPackageViewDescriptorImpl as app.lambdas.CaseLambda's package-view case
// (1) builds it (its module: ModuleDescriptorImpl.kt).
package app.descriptors.impl

import app.names.FqName

class LazyPackageDescriptor(@JvmField val module: ModuleDescriptorImpl, @JvmField val fqName: FqName, @JvmField val storageManager: Any?)
