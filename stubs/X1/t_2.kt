// Stand-in for the Facebook SDK's settings object (FacebookSdk) under its generated name: b is the
// application id; none is configured here.
package X1

object t_2 {
    @JvmStatic fun b(): String = ""
}
