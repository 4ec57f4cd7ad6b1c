/*
 * Shows the like, dislike and action buttons for one object and, when the stats attribute is set,
 * a row with its view, share, like and dislike counts. The constructor reads the theme and stats
 * flags from XML, then setupViews inflates the layout and styles the buttons for that theme.
 * setInfo stores the object's ActionBarInfo and fills the labels, tints and click handlers from
 * its keys. While the view is attached it listens for events 32 to 35 and posts a
 * ReactionCountUpdater for the object it shows, and that updater reads and changes info and the
 * labels in place.
 */
package com.alladex.app.cyrinex.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import actionbar.ActionBarInfo
import app.actions.ActionCallback
import app.attach.AppUtils
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.attach.SessionManager
import app.chat.format.ReactionClickListener
import app.chat.format.ReactionCountUpdater
import app.chat.handlers.ViewClickListener
import app.chats.async.ClickDispatcher
import app.image.ResourceAttrs

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.base.ButtonView

class ActionBarView : RelativeLayout, EventListener {
    // Read and changed in place by the reaction handlers (ReactionClickListener, ReactionCountUpdater).
    @JvmField
    var info: ActionBarInfo? = null
    /**
     * These count labels and statsContainer are looked up only when showStats is true, so without
     * the stats row they stay null.
     */
    var likesCountText: TextView? = null
    var dislikesCountText: TextView? = null
    var likeContainer: LinearLayout? = null
    var statsContainer: LinearLayout? = null
    /**
     * Both flags are read from XML before setupViews runs; setting them later does not restyle
     * views that are already built.
     */
    var lightTheme: Boolean = false
    val isLightTheme: Boolean
        get() = lightTheme
    var showStats: Boolean = false
    var reserved: Boolean = false

    /**
     * The buttons are looked up in setupViews. With the one-argument constructor setupViews never
     * runs, so they stay null and setInfo's ?. calls on them do nothing.
     */
    var firstButton: ButtonView? = null
    var editButton: ButtonView? = null
    var reportButton: ButtonView? = null
    var copyButton: ButtonView? = null
    var pinButton: ButtonView? = null
    var likeButton: ButtonView? = null
    var dislikeButton: ButtonView? = null
    var viewsCountText: TextView? = null
    var shareCountText: TextView? = null

    /**
     * The attributes must be read before setupViews, because setupViews branches on lightTheme and
     * showStats.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs != null) {
            val a: TypedArray =
                this.context.obtainStyledAttributes(attrs, R.styleable.ActionBarView)
            // Indexes 0 and 1 of the ActionBarView styleable give the theme and stats flags, both
            // false when absent; recycle hands the TypedArray back once it has been read.
            this.lightTheme = a.getBoolean(0, false)
            this.showStats = a.getBoolean(1, false)
            a.recycle()
        }
        this.setupViews()
    }

    /**
     * This constructor skips setupViews, so nothing is inflated and every view field stays null.
     */
    constructor(context: Context) : super(context)

    fun setupViews() {
        // With attachToRoot set to true the layout's children are added directly to this
        // RelativeLayout. Each call inflates the layout into this view again.
        LayoutInflater.from(this.context).inflate(R.layout.action_bar_view, this, true)

        // The light branch tints icons shadow2 on white backgrounds and gives the dislike button a
        // top-rounded white background. The dark branch tints icons white on action_bar_button_bg.
        // In both, the action buttons start INVISIBLE, and setInfo later sets them GONE.
        if (this.lightTheme) {
            this.firstButton = this.findViewById(R.id.query_button)
            this.firstButton!!.applyIconTint(R.color.shadow2, false)
            this.firstButton!!.setBackground(R.drawable.action_bar_button_bg_white)
            this.firstButton!!.setVisibility(INVISIBLE)

            this.editButton = this.findViewById(R.id.edit_button)
            this.editButton!!.applyIconTint(R.color.shadow2, false)
            this.editButton!!.setBackground(R.drawable.action_bar_button_bg_white)
            this.editButton!!.setVisibility(INVISIBLE)

            this.reportButton = this.findViewById(R.id.report_button)
            this.reportButton!!.applyIconTint(R.color.shadow2, false)
            this.reportButton!!.setBackground(R.drawable.action_bar_button_bg_white)
            this.reportButton!!.setVisibility(INVISIBLE)

            this.copyButton = findViewById(R.id.copy_button)
            this.copyButton!!.applyIconTint(R.color.shadow2, false)
            this.copyButton!!.setBackground(R.drawable.action_bar_button_bg_white)
            this.copyButton!!.setVisibility(INVISIBLE)

            findViewById<LinearLayout>(2131362051)
            // LinkMovementMethod lets links inside the like label's text respond to taps.
            findViewById<TextView>(R.id.like_button_text).setMovementMethod(LinkMovementMethod.getInstance())
            findViewById<TextView>(2131362052)

            this.pinButton = this.findViewById(R.id.pin_button)
            this.pinButton!!.applyIconTint(R.color.shadow2, false)
            this.pinButton!!.setBackground(R.drawable.action_bar_button_bg_white)
            this.pinButton!!.setVisibility(INVISIBLE)
            this.likeButton = this.findViewById(R.id.like_button)
            this.likeButton!!.setBackground(R.drawable.action_bar_button_bg_white)

            this.likeContainer = findViewById(R.id.like_container)

            this.dislikeButton = this.findViewById(R.id.dislike_button)
            this.dislikeButton!!.setBackground(R.drawable.button_white_top_round)
        } else {
            this.firstButton = findViewById(R.id.query_button)
            this.firstButton!!.applyIconTint(R.color.white, false)
            this.firstButton!!.setBackground(R.drawable.action_bar_button_bg)
            this.firstButton!!.setVisibility(INVISIBLE)

            this.editButton = findViewById(R.id.edit_button)
            this.editButton!!.applyIconTint(R.color.white, false)
            this.editButton!!.setBackground(R.drawable.action_bar_button_bg)
            this.editButton!!.setVisibility(INVISIBLE)

            this.reportButton = findViewById(R.id.report_button)
            this.reportButton!!.applyIconTint(R.color.white, false)
            this.reportButton!!.setBackground(R.drawable.action_bar_button_bg)
            this.reportButton!!.setVisibility(INVISIBLE)

            this.copyButton = findViewById(R.id.copy_button)
            this.copyButton!!.applyIconTint(R.color.white, false)
            this.copyButton!!.setBackground(R.drawable.action_bar_button_bg)
            this.copyButton!!.setVisibility(INVISIBLE)

            findViewById<LinearLayout>(2131362051)
            findViewById<TextView>(R.id.like_button_text).setMovementMethod(LinkMovementMethod.getInstance())
            findViewById<TextView>(2131362052)

            this.pinButton = this.findViewById(R.id.pin_button)
            this.pinButton!!.applyIconTint(R.color.white, false)
            this.pinButton!!.setBackground(R.drawable.action_bar_button_bg)
            this.pinButton!!.setVisibility(INVISIBLE)
            this.likeButton = this.findViewById(R.id.like_button)
            this.likeButton!!.setBackground(R.drawable.action_bar_button_bg)

            this.likeContainer = findViewById(R.id.like_container)

            this.dislikeButton = this.findViewById(R.id.dislike_button)
            this.dislikeButton!!.setBackground(R.drawable.action_bar_button_bg)
        }

        // The stats row is made visible here, and its four labels get 16dp icons tinted 70%
        // transparent white.
        if (this.showStats) {
            this.findViewById<LinearLayout>(R.id.stats_container).setVisibility(VISIBLE)
            this.viewsCountText = this.findViewById(R.id.views_button_text)
            // mutate gives this icon its own state, so the color filter does not change other
            // drawables loaded from the same resource. The bounds must be set because
            // setCompoundDrawables draws each drawable at its own bounds.
            val drawable: Drawable = SpacesChatsApp.getDrawable(R.drawable.ic_eye_16dp).mutate()
            drawable.setBounds(
                0,
                0,
                AppUtils.dpToPxInt(16),
                AppUtils.dpToPxInt(16)
            )
            drawable.setColorFilter(
                PorterDuffColorFilter(
                    SpacesChatsApp.getColor(R.color.white_70_percent_transparent),
                    PorterDuff.Mode.SRC_IN
                )
            )
            this.viewsCountText!!.setCompoundDrawables(drawable, null, null, null)

            // The share count label is the view with the share_button id. Its icon is tinted again
            // in setInfo, depending on the share count.
            this.shareCountText = this.findViewById(R.id.share_button)
            val drawableShareDisabled: Drawable =
                SpacesChatsApp.getDrawable(R.drawable.ic_share_16dp).mutate()
            drawableShareDisabled.setBounds(
                0,
                0,
                AppUtils.dpToPxInt(16),
                AppUtils.dpToPxInt(16)
            )
            drawableShareDisabled.setColorFilter(
                PorterDuffColorFilter(
                    SpacesChatsApp.getColor(R.color.white_70_percent_transparent),
                    PorterDuff.Mode.SRC_IN
                )
            )
            this.shareCountText!!.setCompoundDrawables(drawableShareDisabled, null, null, null)

            this.likesCountText = this.findViewById(R.id.like_button_text_small)
            val drawableLikeDisabled: Drawable =
                SpacesChatsApp.getDrawable(R.drawable.ic_like_small_16dp).mutate()
            drawableLikeDisabled.setBounds(
                0,
                0,
                AppUtils.dpToPxInt(16),
                AppUtils.dpToPxInt(16)
            )
            drawableLikeDisabled.setColorFilter(
                PorterDuffColorFilter(
                    SpacesChatsApp.getColor(R.color.white_70_percent_transparent),
                    PorterDuff.Mode.SRC_IN
                )
            )
            this.likesCountText!!.setCompoundDrawables(drawableLikeDisabled, null, null, null)

            this.dislikesCountText = this.findViewById(R.id.dislike_button_text)
            val drawableDislikeDisabled: Drawable =
                SpacesChatsApp.getDrawable(R.drawable.ic_dislike_small_16dp).mutate()
            drawableDislikeDisabled.setBounds(
                0,
                0,
                AppUtils.dpToPxInt(16),
                AppUtils.dpToPxInt(16)
            )
            drawableDislikeDisabled.setColorFilter(
                PorterDuffColorFilter(
                    SpacesChatsApp.getColor(R.color.white_70_percent_transparent),
                    PorterDuff.Mode.SRC_IN
                )
            )
            this.dislikesCountText!!.setCompoundDrawables(drawableDislikeDisabled, null, null, null)

            // statsContainer is the dislikes_container view. setInfo hides it when hide_dislike is
            // set.
            this.statsContainer = findViewById(R.id.dislikes_container)
        }
    }

    /**
     * Runs for the events registered in onAttachedToWindow. It acts only when the event concerns
     * the object that this bar currently shows.
     */
    override fun onEvent(notification: Int, vararg args: Any?) {
        // args must hold at least two Int values: the object type first, then the object id.
        // Anything else throws at these casts.
        val objectType: Int = args[0] as Int
        val objectId: Int = args[1] as Int
        // Events that arrive before setInfo, while info is still null, are ignored.
        if (this.info != null && this.info!!.getInt("object_id") == objectId && this.info!!.getInt(
                "object_type"
            ) == objectType
        ) {
            val runnable: Runnable
            // events 32..35 report like/dislike changes of an object
            when (notification) {
                // Notification 32 maps to updater index 0, 33 to 1, 34 to 2 and 35 to 3. Any other
                // notification returns without posting anything.
                32 -> runnable = ReactionCountUpdater(
                    0,
                    this
                )

                33 -> runnable = ReactionCountUpdater(
                    1,
                    this
                )

                34 -> runnable = ReactionCountUpdater(
                    2,
                    this
                )

                35 -> runnable = ReactionCountUpdater(
                    3,
                    this
                )

                else -> return
            }
            // The updater changes views, so it is posted to run on the main thread, whatever
            // thread onEvent was called on.
            SpacesChatsApp.postToMainThread(runnable)
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Registering on attach and unregistering the same keys on detach means that only views on
        // screen receive events.
        ListenerRegistry.addListener(this, 32)
        ListenerRegistry.addListener(this, 33)
        ListenerRegistry.addListener(this, 34)
        ListenerRegistry.addListener(this, 35)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // These are the same four keys as in onAttachedToWindow, so a detached view gets no
        // further events.
        ListenerRegistry.unregisterKey(this, 32)
        ListenerRegistry.unregisterKey(this, 33)
        ListenerRegistry.unregisterKey(this, 34)
        ListenerRegistry.unregisterKey(this, 35)
    }

    @SuppressLint("SetTextI18n")
    fun setInfo(info: ActionBarInfo?) {
        this.info = info

        // All five action buttons are hidden on every call, whatever info holds.
        this.firstButton?.setVisibility(GONE)
        this.editButton?.setVisibility(GONE)
        this.reportButton?.setVisibility(GONE)
        this.copyButton?.setVisibility(GONE)
        this.pinButton?.setVisibility(GONE)

        // Without the stats row, the counts become button labels. Each label shows its count only
        // when it is above 0; the like label shows its word otherwise.
        if (!this.showStats) {
            // For example, likes = 5 sets the like label to "5", while likes = 0 sets it to the
            // like string.
            if (this.info!!.getInt("likes") > 0) {
                this.likeButton?.setText(this.info!!.getInt("likes").toString())
            } else {
                this.likeButton?.setText(SpacesChatsApp.getString(R.string.like))
            }
        }
        if (this.lightTheme) {
            // When an account is present, the tint shows whether the user already reacted, and the
            // click handler is attached. Without an account the button stays visible but disabled,
            // with grey text and no handler set here.
            if (SessionManager.getInstance().hasAccount()) {
                if (this.info!!.getBoolean("liked")) {
                    this.likeButton?.applyIconTint(R.color.yellow, false)
                } else {
                    this.likeButton?.applyIconTint(R.color.shadow2, false)
                }
                // ReactionClickListener gets 0 for the like button and 1 for the dislike button,
                // along with this view so it can read and update info.
                this.likeButton?.setOnClickListener(ReactionClickListener(0, this))
                this.likeButton?.setVisibility(VISIBLE)
                this.likeButton?.setEnabled(true)
            } else {
                this.likeButton?.setVisibility(VISIBLE)
                this.likeButton?.setEnabled(false)
                this.likeButton?.setTextColorUno(R.color.grey)
            }

            // In the light theme, hide_dislike hides the whole likeContainer, and it hides the
            // stats dislike group only when the stats row exists.
            if (this.info!!.getBoolean("hide_dislike")) {
                this.likeContainer?.setVisibility(GONE)
                if (this.showStats) {
                    this.statsContainer?.setVisibility(GONE)
                }
            } else {
                this.likeContainer?.setVisibility(VISIBLE)
                // Without the stats row, statsContainer is null, so this call does nothing.
                this.statsContainer?.setVisibility(VISIBLE)
                if (!this.showStats) {
                    if (this.info!!.getInt("dislikes") > 0) {
                        this.dislikeButton?.setText(this.info!!.getInt("dislikes").toString())
                    } else {
                        this.dislikeButton?.setText(SpacesChatsApp.getString(R.string.dislike))
                    }
                }
                if (SessionManager.getInstance().hasAccount()) {
                    if (this.info!!.getBoolean("disliked")) {
                        this.dislikeButton?.applyIconTint(R.color.orange, false)
                    } else {
                        this.dislikeButton?.applyIconTint(R.color.shadow2, false)
                    }
                    this.dislikeButton?.setOnClickListener(ReactionClickListener(1, this))
                    this.dislikeButton?.setVisibility(VISIBLE)
                    this.dislikeButton?.setEnabled(true)
                } else {
                    this.dislikeButton?.setVisibility(VISIBLE)
                    this.dislikeButton?.setEnabled(false)
                    this.dislikeButton?.setTextColorUno(R.color.grey)
                }
            }
        } else {
            // The dark theme tints both liked and disliked green, and hide_dislike hides only the
            // dislike button, leaving likeContainer untouched.
            if (SessionManager.getInstance().hasAccount()) {
                if (this.info!!.getBoolean("liked")) {
                    this.likeButton?.applyIconTint(R.color.green, false)
                } else {
                    this.likeButton?.applyIconTint(R.color.white, false)
                }
                this.likeButton?.setOnClickListener(ReactionClickListener(0, this))
                this.likeButton?.setVisibility(VISIBLE)
                this.likeButton?.setEnabled(true)
            } else {
                this.likeButton?.setVisibility(VISIBLE)
                this.likeButton?.setEnabled(false)
                this.likeButton?.setTextColorUno(R.color.grey)
            }

            if (this.info!!.getBoolean("hide_dislike")) {
                this.dislikeButton?.setVisibility(GONE)
                if (this.showStats) {
                    this.statsContainer?.setVisibility(GONE)
                }
            } else {
                this.statsContainer?.setVisibility(VISIBLE)
                if (!this.showStats) {
                    if (this.info!!.getInt("dislikes") > 0) {
                        this.dislikeButton?.setText(this.info!!.getInt("dislikes").toString())
                    } else {
                        this.dislikeButton?.setText(SpacesChatsApp.getString(R.string.dislike))
                    }
                }
                if (SessionManager.getInstance().hasAccount()) {
                    if (this.info!!.getBoolean("disliked")) {
                        this.dislikeButton?.applyIconTint(R.color.green, false)
                    } else {
                        this.dislikeButton?.applyIconTint(R.color.white, false)
                    }
                    this.dislikeButton?.setOnClickListener(ReactionClickListener(1, this))
                    this.dislikeButton?.setVisibility(VISIBLE)
                    this.dislikeButton?.setEnabled(true)
                } else {
                    this.dislikeButton?.setVisibility(VISIBLE)
                    this.dislikeButton?.setEnabled(false)
                    this.dislikeButton?.setTextColorUno(R.color.grey)
                }
            }
        }

        // The ! calls here depend on setupViews having run with showStats, which the showStats
        // check guarantees for the XML constructor.
        if (this.showStats) {
            this.viewsCountText!!.setText(this.info!!.getInt("views_cnt").toString())
            val sharesCount: Int = this.info!!.getInt("share_cnt")
            this.shareCountText!!.setText(sharesCount.toString())
            // A new mutated icon is built on each call, so its tint matches the current share
            // count without affecting other drawables from the same resource.
            val drawableShareDisabled: Drawable =
                SpacesChatsApp.getDrawable(R.drawable.ic_share_16dp).mutate()
            drawableShareDisabled.setBounds(
                0,
                0,
                AppUtils.dpToPxInt(16),
                AppUtils.dpToPxInt(16)
            )
            // For example, share_cnt = 0 keeps the icon translucent white, while share_cnt = 3
            // turns it blue.
            if (sharesCount == 0) {
                drawableShareDisabled.setColorFilter(
                    PorterDuffColorFilter(
                        SpacesChatsApp.getColor(R.color.white_70_percent_transparent),
                        PorterDuff.Mode.SRC_IN
                    )
                )
            } else {
                drawableShareDisabled.setColorFilter(
                    PorterDuffColorFilter(
                        SpacesChatsApp.getColor(R.color.blue),
                        PorterDuff.Mode.SRC_IN
                    )
                )
            }
            this.shareCountText!!.setCompoundDrawables(drawableShareDisabled, null, null, null)
            // The handler keeps the share count from this call; each setInfo installs a new one.
            this.shareCountText?.setOnClickListener(ClickDispatcher(sharesCount, this))
            // The stats labels show plain numbers, including 0, unlike the button labels, which
            // fall back to words.
            this.likesCountText!!.setText(this.info!!.getInt("likes").toString())
            this.dislikesCountText!!.setText(this.info!!.getInt("dislikes").toString())
        }
    }

    /**
     * Only the listener is set here; the edit button stays GONE after setInfo unless something
     * else shows it. The action is wrapped in a ViewClickListener with code 9.
     */
    fun setOnEditClick(action: ActionCallback) {
        this.editButton?.setOnClickListener(
            ViewClickListener(
                9,
                action
            )
        )
    }
}
