// Stand-in for androidx.core's package-private WindowInsetsControllerCompat implementations (Impl20 and Impl30)
// that app.holder.MultiRoleHolder's window kind (25) holds, and the display source role it plays.
package viewcompat

import android.view.View
import android.view.WindowInsetsController
import display.DisplayConsumer

interface ViewHost {
    fun provideDisplay(consumer: DisplayConsumer)
}

open class InsetsHolder30(@JvmField val kind: Int, view: View?) {
    @JvmField var view: View? = view
    @JvmField var controller: WindowInsetsController? = null
}
