// Stand-in for kotlin-reflect's ClassifierDescriptor and the ActionMode name that app.holder.MultiRoleHolder
// imports from this package (its supertype-graph kind and its media picker kind).
package descriptors

import types.TypeConstructor

interface ClassifierDescriptor {
    val typeConstructor: TypeConstructor
    fun getOriginal(): ClassifierDescriptor?
}

// AppCompat's action mode, which MultiRoleHolder's action-mode callbacks (kind 26) receive
typealias SelectionCallback = androidx.appcompat.view.ActionMode
