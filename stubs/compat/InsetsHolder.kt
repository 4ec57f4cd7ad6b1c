// Stand-in for androidx.core's package-private WindowInsetsControllerCompat.Impl20, which
// app.holder.MultiRoleHolder's window kind holds below API 30: the view whose insets it controls.
package compat

import android.view.View

open class InsetsHolder(@JvmField val kind: Int, @JvmField val view: View?)
