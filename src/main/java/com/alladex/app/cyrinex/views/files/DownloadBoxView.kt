/*
 * Shows a DownloadBoxModel either as a set of download link buttons or as a blocked message,
 * depending on what the model reports. The init block inflates the layout into this LinearLayout
 * and looks up every child view once. setModel chooses the mode and which list of links to show.
 * It passes that list to setDownloadLinks, which puts the first link on the primary button and
 * adds each remaining link to linksContainer as a new button. setModel may be called again on the
 * same view, because both paths clear linksContainer before refilling or hiding it.
 */
package com.alladex.app.cyrinex.views.files

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.chat.handlers.ClickDispatcher
import app.chat.handlers.ViewClickListener

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.files.DownloadBoxModel
import com.alladex.app.cyrinex.views.base.ButtonView

import drawables.DrawableFactory

class DownloadBoxView(context: Context, attrs: AttributeSet?): LinearLayout(context, attrs) {

    companion object {
        const val DEFAULT_STATE = 0
    }

    private val blockedMessageView: TextView
    private val primaryLinkButton: ButtonView
    val secondaryLinkButton: ButtonView
    val linksContainer: LinearLayout
    private val contentLayout: RelativeLayout
    private val separatorView: TextView
    private val openUrlContainer: LinearLayout
    private val openUrlButton: ButtonView
    /**
     * Backing value for unusedFlag, which reads and writes this property through delegation; it
     * starts false.
     */
    private var isFileOpened = false
    // Whether the extra links are shown, under the name the links button's click toggles.
    var unusedFlag: Boolean by this::isFileOpened
    /**
     * Set by setDownloadLinks to the size of the last list shown, primary link included; three
     * links give 3, with two of them in linksContainer.
     */
    var linkCount = 0

    init {
        // attachToRoot is true, so the layout's views become children of this view, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.download_box, this, true)
        blockedMessageView = findViewById(R.id.blocked_message_text)
        // Lets links inside the blocked message text respond to taps.
        blockedMessageView.movementMethod = LinkMovementMethod.getInstance()
        primaryLinkButton = findViewById(R.id.primary_link_button)
        primaryLinkButton.applyIconTint(R.color.icon_color, false)

        openUrlContainer = findViewById(R.id.open_url_container)
        contentLayout = findViewById(R.id.download_content_layout)

        openUrlButton = findViewById(R.id.open_url_button)
        openUrlButton.applyIconTint(R.color.icon_color, false)
        openUrlButton.background = DrawableFactory.createBackground(R.color.icon_color, 2)

        secondaryLinkButton = findViewById(R.id.secondary_link_button)
        secondaryLinkButton.applyIconTint(R.color.text_color_1, false)
        linksContainer = findViewById(R.id.downloads_container)
        separatorView = findViewById(R.id.vertical_separator)
        separatorView.background = DrawableFactory.createBackground(R.color.received_bubble, 0)
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: DownloadBoxModel) {
        if (model.showLinks()) {
            blockedMessageView.visibility = GONE
            contentLayout.visibility = VISIBLE
            // videoRes wins when non-empty, then bitrates, else up to three single links in the
            // order download, downloadJad, purchase, skipping nulls. videoRes must be non-null,
            // and bitrates too when videoRes is empty, or !! throws.
            val list: ArrayList<out LinkModel> = if (model.videoRes!!.isNotEmpty()) {
                model.videoRes!!
            } else if (model.bitrates!!.isNotEmpty()) {
                model.bitrates!!
            } else {
                ArrayList<LinkModel>().apply {
                    model.downloadLink?.also { add(it) }
                    model.downloadJadLink?.also { add(it) }
                    model.purchaseLink?.also { add(it) }
                }
            }
            setDownloadLinks(list)
            // TextUtils.isEmpty is true for both null and "", so the open button appears only for
            // a non-empty openURL.
            if (TextUtils.isEmpty(model.openURL).not()) {
                openUrlContainer.visibility = VISIBLE
                openUrlButton.setOnClickListener(
                    ViewClickListener(26, model)
                )
            } else {
                openUrlContainer.visibility = GONE
            }
        } else {
            blockedMessageView.text = model.getBlockedMessage()
            blockedMessageView.visibility = VISIBLE
            // Drops extra buttons from an earlier call so none stay behind the blocked message.
            linksContainer.removeAllViews()
            contentLayout.visibility = GONE
        }
    }

    private fun setDownloadLinks(linkModels: ArrayList<out LinkModel>) {
        // Clearing first keeps repeated calls from stacking buttons. An empty list leaves the
        // primary button with its earlier text and listener and sets linkCount to 0.
        linksContainer.removeAllViews()
        var isPrimary = true
        linkCount = linkModels.size
        for (linkModel in linkModels) {
            // The first link goes to the primary button, the rest are added as extra buttons
            if (isPrimary) {
                isPrimary = false
                val linkText = linkModel.getText()
                primaryLinkButton.text = linkText
                primaryLinkButton.setOnClickListener(
                    ClickDispatcher(
                        this,
                        24,
                        linkModel
                    )
                )

                // With two or more links, the secondary button wraps its content beside the
                // primary button at the right edge and gets a click listener. With one link, its
                // width of 0 keeps it out of sight while the same alignment rules stay.
                if (linkModels.size > 1) {
                    separatorView.visibility = VISIBLE
                    val layoutParamsRoot = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParamsRoot.addRule(RelativeLayout.ALIGN_TOP, R.id.primary_link_button)
                    layoutParamsRoot.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.primary_link_button)
                    layoutParamsRoot.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    secondaryLinkButton.layoutParams = layoutParamsRoot
                    secondaryLinkButton.setOnClickListener(
                        ViewClickListener(27, this)
                    )
                } else {
                    separatorView.visibility = GONE
                    val layoutParamsRoot = RelativeLayout.LayoutParams(
                        0,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParamsRoot.addRule(RelativeLayout.ALIGN_TOP, R.id.primary_link_button)
                    layoutParamsRoot.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.primary_link_button)
                    layoutParamsRoot.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    secondaryLinkButton.layoutParams = layoutParamsRoot
                }
                // Keeps the primary link from also being added as an extra button.
                continue
            }

            // Each extra link gets its own rounded button, and its listener carries that button
            // and the link.
            val downloadButton = ButtonView(R.drawable.white_stroke_rounded_background, context, linkModel.getText())
            downloadButton.applyIconTint(R.color.text_color_1, false)
            downloadButton.setOnClickListener(
                ClickDispatcher(downloadButton, 25, linkModel)
            )
            linksContainer.addView(downloadButton)
        }
    }

}
