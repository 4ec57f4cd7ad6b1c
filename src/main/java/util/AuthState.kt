package util

/**
 * Authorization state that ApiRequest keeps across answers: whether the session is logged in
 * (code 1001 clears it) and whether the last answer was an authorization failure (code 1006).
 */
class AuthState {
    @Volatile
    private var loggedIn: Boolean = true
    @Volatile
    var authFailed: Boolean = false

    fun setLoggedIn(value: Boolean) {
        loggedIn = value
    }

    fun isLoggedIn(): Boolean = loggedIn

    companion object {
        private val instance = AuthState()

        @JvmStatic
        fun getInstance(): AuthState = instance
    }
}
