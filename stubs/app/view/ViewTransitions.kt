// androidx's transition-name lookup under the name app.lambdas.CaseLambda's kind 21 (a fragment transition's
// shared-element filter) calls it by.
package app.view

import android.view.View
import androidx.core.view.ViewCompat

object ViewTransitions {
    @JvmStatic fun getTransitionName(view: View): String? = ViewCompat.getTransitionName(view)
}
