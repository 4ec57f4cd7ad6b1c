// The platform's Menu and MenuItem under the names app.holder.MultiRoleHolder's action-mode kind uses.
package menus

typealias ActionMenu = android.view.Menu
typealias ActionMenuItem = android.view.MenuItem
