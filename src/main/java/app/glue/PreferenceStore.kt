package app.glue

/** A screen that can show a load error in place of its content (the in-app browser). */
interface PreferenceStore {
    fun showError(code: Int, message: String?, extra: String?)
}
