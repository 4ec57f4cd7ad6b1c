// Stand-in for the Facebook SDK's settings object (FacebookSdk) under its generated name: b is the
// application id (none is configured here), a the application context.
package X1

object t_2 {
    @JvmStatic fun b(): String = ""

    // The application context, taken from the running process
    @JvmStatic fun a(): android.content.Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as android.content.Context
}
