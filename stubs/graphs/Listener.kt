// AppCompat's ActionMode.Callback under the name app.holder.MultiRoleHolder implements for the media picker
// (kind 26), which FileViewHolder hands to startSupportActionMode.
package graphs

typealias Listener = androidx.appcompat.view.ActionMode.Callback
