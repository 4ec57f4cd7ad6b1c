package app.util

import app.attach.AppUtils

/** String resources by id, as the response handlers read their messages. */
object AppStrings {
    @JvmStatic
    fun getString2(resId: Int): String = AppUtils.getString(resId)
}
