/*
 * Base for package fragment descriptors: it hands the module, empty annotations, the parent of
 * fqName and no source to PackageFragmentBase, answers visitors as a package fragment, and prints
 * as "package <fqName> of <module>".
 */
package app.descriptors.impl

import app.descriptors.Annotations
import app.descriptors.DeclarationVisitor
import app.descriptors.FqName
import app.descriptors.ModuleDescriptor
import app.descriptors.PackageFragmentDescriptor
import app.descriptors.SourceElement

abstract class PackageFragment(module: ModuleDescriptor, private val fqName: FqName) : PackageFragmentBase(module, Annotations.EMPTY, fqName.parent(), SourceElement.NO_SOURCE), PackageFragmentDescriptor {
    /**
     * Built once at construction, so every toString call returns the same text.
     */
    private val description = "package $fqName of $module"

    @Override
    final override fun <R, D> accept(visitor: DeclarationVisitor<R, D>, data: D): R {
        return visitor.visitPackageFragmentDescriptor(this, data)
    }

    @Override
    final override fun getModule(): ModuleDescriptor {
        return super.getModule() as ModuleDescriptor
    }

    @Override
    override fun getSource(): SourceElement {
        return SourceElement.NO_SOURCE
    }

    @Override
    override fun toString(): String {
        return description
    }
}
