// Stand-in for the Facebook SDK's login activity role under an invented name: the activity whose
// callback manager gets the login activity's result (app.chats.async.DispatchLambda kind 25).
package activityresults

import android.content.Intent

/** The SDK's CallbackManager: hands an activity result to the callbacks registered for its request code. */
fun interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}

interface ActivityHost {
    fun callbackManager(): CallbackManager
}
