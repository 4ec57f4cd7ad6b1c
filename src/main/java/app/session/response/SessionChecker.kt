package app.session.response

import app.holder.MultiRoleHolder
import app.upload.RequestParams
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.models.user.SessionUserModel

object SessionChecker {

    /**
     * Validates current session on server and updates user attributes.
     */
    fun checkSession(model: SessionUserModel?) {
        val params = RequestParams()
        // Creates the shared holder on first use so a session id can be read.
        if (MultiRoleHolder.instance == null) {
            MultiRoleHolder.instance = MultiRoleHolder(6)
        }
        val holder = MultiRoleHolder.instance!!
        // A missing session id is still sent, as an empty value.
        params.add(
            "sid",
            holder.readSessionId() ?: "",
        )

        val req = e_2.L(e_2.t("api/session"), "check", params)
        req.successCallback = SessionResponseHandler(model, mode = 0)
        // Failures are ignored, so the user attributes stay unchanged.
        req.errorCallback = NoOpResponseHandler
        req.execute()
    }

}
