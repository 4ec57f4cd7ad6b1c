// Stand-in for the Facebook SDK's login request code under an invented name
// (app.chats.async.DispatchLambda kind 25).
package requestcodes

object RequestCodes {
    // The SDK's default request code offset (64206) is the login's code.
    const val REQUEST_CODE = 64206
}
