package app.listeners

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.alladex.app.cyrinex.models.user.SessionUserModel
import com.alladex.app.cyrinex.ui.MainActivity

/**
 * Clicks on the session user's parts of the header. Kind 18 (the avatar) opens the user's own
 * profile through MainActivity's "welsarix" start, which navigates to the profile of "name" (the
 * way the deep links and the root back step open it).
 */
class SessionUserClickListener(
    private val fragment: Fragment,
    private val kind: Int,
    private val user: SessionUserModel
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            18 -> {
                val context = fragment.context ?: return
                context.startActivity(
                    Intent(context, MainActivity::class.java)
                        .putExtra("welsarix", true)
                        .putExtra("name", user.name)
                )
            }
        }
    }
}
