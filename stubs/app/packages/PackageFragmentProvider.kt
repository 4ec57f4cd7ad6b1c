// Stand-in for kotlin-reflect's PackageFragmentProvider: the fragments of a package by its name.
package app.packages

import app.names.FqName

interface PackageFragmentProvider {
    fun getPackageFragments(fqName: FqName): List<Any?>
}
