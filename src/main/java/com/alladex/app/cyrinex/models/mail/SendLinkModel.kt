/*
 * Wraps a LinkModel and a user name into a button that opens the mail-write dialog for that user.
 * display builds the view from the link and attaches the click action unless the link is disabled,
 * falling back to a DummyViewModel view when there is no link. pack and unpack write and read the
 * optional link and then the name in one fixed order, and openMailDialog offers the same
 * navigation for callers that already hold the views.
 */
package com.alladex.app.cyrinex.models.mail

import app.attach.PackStream

import android.content.Context
import android.os.Parcelable
import android.view.View

import app.util.BundleUtils

import creator.ModelCreator

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.DummyViewModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.views.base.ButtonView

import app.navigation.ChatNavigator

import app.core2.MailApiHelper

class SendLinkModel : BaseModel {

    constructor(): super()

    @JsonField(json = "link")
    private var linkModel: LinkModel? = null

    @JsonField(json = "user_name")
    var userName: String = ""

    override fun init() {
        super.init()
        linkModel = null
        userName = ""
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun display(context: Context): View? {
        if (linkModel != null) {
            val nodeView = linkModel?.display(context)

            // Only a ButtonView gets the click action; any other view from the link is returned as
            // it is.
            if (nodeView is ButtonView) {
                if(linkModel == null || !linkModel!!.isDisabled) {
                    // Opens the mail dialog addressed to this user
                    nodeView.setOnClickListener {
                        // The bundle marks the dialog as a mail dialog with standard back handling
                        // and passes userName under the key name.
                        ChatNavigator.navigate(
                            MailApiHelper.requestManagerFor(nodeView),
                            R.id.mail_write_dialog,
                            BundleUtils.createBundle(
                                "mail_dialog" to true,
                                "standard_back" to true,
                                "name" to userName
                            )
                        )
                    }
                }
            }

            return nodeView
        } else return DummyViewModel().display(context)
    }

    override fun pack(stream: PackStream, constructor: Int): SendLinkModel {
        super.pack(stream, constructor)

        // A presence flag precedes the link so unpack knows whether a LinkModel follows; the order
        // of flag, link and name must match unpack exactly.
        if (linkModel == null) {
            stream.writeBoolean(false)
        } else {
            stream.writeBoolean(true)
            linkModel!!.pack(stream)
        }

        stream.writeString(userName)

        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean): SendLinkModel {
        super.unpack(stream, readConstructor, exception)

        // Reads in the order pack wrote; when the flag is false, linkModel is left as it was.
        if (stream.readBoolean(exception)) {
            linkModel = LinkModel().unpack(stream, true, exception)
        }

        userName = stream.readString(exception)

        return this
    }

    fun isDisabled(): Boolean {
        // A missing link counts as enabled.
        return linkModel?.isDisabled ?: false
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)

        /**
         * Opens the mail dialog addressed to the model's user, from the navigation graph of the
         * button's screen (the clicked view when no button is given).
         */
        @JvmStatic
        fun openMailDialog(button: View?, model: SendLinkModel, clicked: View?) {
            // Falls back to the clicked view, and does nothing when both are null.
            val anchor = button ?: clicked ?: return
            ChatNavigator.navigate(
                MailApiHelper.requestManagerFor(anchor),
                R.id.mail_write_dialog,
                BundleUtils.createBundle(
                    "mail_dialog" to true,
                    "standard_back" to true,
                    "name" to model.userName
                )
            )
        }

    }
}
