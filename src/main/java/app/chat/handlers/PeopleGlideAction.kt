package app.chat.handlers

import com.alladex.app.cyrinex.ui.chat.fragments.PeopleFragment

class PeopleGlideAction(
    private val fragment: PeopleFragment,
    private val status: Int
) : () -> Unit {
    /**
     * Statuses 0, 2 and 3 share one call. Status 1 and any other value use the other.
     */
    override fun invoke() {
        when (status) {
            0 -> com.bumptech.glide.c_2.n(fragment).m(2131362632, false)
            1 -> com.bumptech.glide.c_2.n(fragment).l()
            2 -> com.bumptech.glide.c_2.n(fragment).m(2131362632, false)
            3 -> com.bumptech.glide.c_2.n(fragment).m(2131362632, false)
            else -> com.bumptech.glide.c_2.n(fragment).l()
        }
    }
}
