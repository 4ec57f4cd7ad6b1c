// AppCompat's menu item wrapper under the name app.loader.core.BaseLoaderFactory uses.
package menuwrappers

typealias MenuItemWrapper = androidx.appcompat.view.menu.MenuItemWrapperICS
