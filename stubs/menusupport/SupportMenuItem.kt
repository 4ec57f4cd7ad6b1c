// androidx.core's SupportMenuItem under the name app.loader.core.BaseLoaderFactory uses.
package menusupport

typealias SupportMenuItem = androidx.core.internal.view.SupportMenuItem
