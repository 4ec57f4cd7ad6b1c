// Stand-in for androidx.activity's ComponentActivity as app.window's fully-drawn executor and
// reporter name it (those library copies are built by no app code).
package fragment

abstract class FragmentHost : app.window.ViewModelStoreProvider()
