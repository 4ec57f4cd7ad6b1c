package app.chat.callbacks

import com.alladex.app.cyrinex.models.base.BaseModel

/**
 * Gathers the pictures or videos of a whole list (an answer, a chat, a mail dialog), so a viewer
 * opened from one item can page through all of them.
 */
interface ListCompiler {
    fun collect(): ArrayList<out BaseModel> = ArrayList()

    // The same items under the names the viewers and holders read them by.
    fun items(): ArrayList<BaseModel> = ArrayList(collect())

    fun collectItems(): ArrayList<Any?> = ArrayList(collect())
}
