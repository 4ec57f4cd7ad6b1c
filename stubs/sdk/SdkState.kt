// Stand-in for the Facebook SDK's initialization check under an invented name
// (app.chats.async.DispatchLambda kind 25); the SDK is not started in this app, so there is nothing to
// wait for.
package sdk

object SdkState {
    @JvmStatic
    fun ensureInitialized() {}
}
