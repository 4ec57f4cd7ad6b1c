/*
 * Shows one picture page of a media viewer, with its whole layout built in code. onCreate reads
 * the PictureModel argument and prepares action bar info, and onCreateView builds a RelativeLayout
 * holding a preview image, a spinner, an optional action bar, spacer views sized to the theme's
 * action bar height, and previous and next buttons. onViewCreated then either re-attaches a view
 * built earlier or loads a preview and the full picture: GIF links go through a posted
 * DownloadLinkRunnable, other links through Picasso with this fragment as the Target. Taps toggle
 * the controls, actionBarShown is mirrored on the pager reached through pagerRef, and each show
 * re-arms a 3000 ms hide task.
 */
package app.chat.ui

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.alladex.app.cyrinex.R as AppR
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.views.ActionBarView
import actionbar.ActionBarInfo
import actionbar.ActionBarInfoSource
import app.core.DispatchRunnable as AnimationCallback
import preview.PreviewTokenStore as AnnotationLoader
import app.chat.callbacks.CallbackDispatcher
import app.chat.format.LayoutListener
import app.dispatch.DispatchRunnable
import drawables.DrawableFactory
import app.upload.RequestParams
import app.attach.AppUtils
import app.attach.AnimationCallback as AnimationListenerAdapter
import app.view.ViewAnimations
import app.attach.AppUtils as ViewUtils
import app.glue.MediaViewerActivity
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import androidx.fragment.app.Fragment
import app.chat.ui.RetryHandler as PictureLoadListener
import com.squareup.picasso.Picasso

class PictureFragment : Fragment(), com.squareup.picasso.Target, View.OnClickListener {
    /**
     * Started in onResume, stopped in onPause and dropped in onDestroyView; nothing happens to it
     * while it is null.
     */
    var gifDrawable: pl.droidsonroids.gif.GifDrawable? = null
    /**
     * Built in onViewCreated only when fullLink ends in ".gif". If it is still set on a later
     * onViewCreated, it is moved into the new root instead of being loaded again.
     */
    var gifView: pl.droidsonroids.gif.GifImageView? = null
    /**
     * The first image view, which shows the preview from picture.link. It is hidden once a zoom,
     * GIF or animation view takes over, and tapping it runs onClick.
     */
    var mainImage: AppCompatImageView? = null
    /**
     * Set only by showDrawable, and only when the decoded drawable is an AnimationDrawable.
     */
    var animationView: AppCompatImageView? = null
    var progressBar: ProgressBar? = null
    var rootLayout: RelativeLayout? = null
    var nextButton: AppCompatImageView? = null
    var prevButton: AppCompatImageView? = null
    var actionBarView: ActionBarView? = null
    var picture: PictureModel? = null
    /**
     * Created at most once by showDrawable for drawables that are not AnimationDrawables, then
     * reused. onDestroyView cancels the Picasso request on it and clears it.
     */
    var zoomImage: h8.j? = null
    /**
     * Comes either from the model's parentActionBarInfo or from a Bundle that onCreate builds out
     * of the model's fields. When it is null, no ActionBarView is created.
     */
    var actionBarInfo: ActionBarInfo? = null
    /**
     * Set after the first preview attempt in onViewCreated, even when the link is empty, so that
     * later passes skip the preview load. onDestroyView does not reset it.
     */
    var linkLoaded = false
    // Set once a zoom has asked for the full-size picture (ImageZoomListener), so it is asked once.
    var pendingReload = false
    // Failed GIF preview loads in a row (RetryHandler); a load that gets through resets it.
    var count = 0
    /**
     * The three ids are generated fresh in onCreate for each instance. The image views use BELOW
     * topTextViewId and ABOVE bottomTextViewId, and views with those ids exist only when
     * hasActionBarSize is true.
     */
    var topTextViewId = 0
    var topTextView: TextView? = null
    var bottomTextViewId = 0
    var bottomTextView: TextView? = null
    var actionBarViewId = 0
    /**
     * Filled by resolveAttribute in onCreate. Its data field holds the complex dimension that
     * later becomes pixel heights.
     */
    var actionBarSizeValue: TypedValue? = null
    var insetsApplied = false
    var hasActionBarSize = false
    /**
     * Both default to empty weak references, so get() returns null until the owner sets them.
     * onPause and onResume return early without a pager, and the page buttons stay hidden without
     * a list.
     */
    var pagerRef: WeakReference<PictureViewerFragment>? = WeakReference(null)
    var pictureListRef: WeakReference<PictureViewerFragment>? = WeakReference(null)
    /**
     * This page's position, compared against the list bounds to decide whether the previous and
     * next buttons are shown.
     */
    var pageIndex = 0
    var bottomInset = 0
    /**
     * Whether this page currently treats its controls as shown. ControlsVisibilityRunnable kind 0
     * or kind 1 is posted only when this flag actually changes, so the same toggle is never posted
     * twice in a row.
     */
    var actionBarShown = true
    /**
     * One runnable per instance, so removeCallbacks on the shared handler removes only this page's
     * pending hide.
     */
    val hideActionBarTask = ControlsVisibilityRunnable(this, 2)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // An existing picture is never overwritten. It is read from requireArguments() only when arguments are set.
        if (arguments != null && picture == null) picture = requireArguments().getParcelable("picture")
        // Generated ids keep the layout rules between the views of this page from clashing with
        // other views in the hierarchy.
        actionBarViewId = View.generateViewId()
        topTextViewId = View.generateViewId()
        bottomTextViewId = View.generateViewId()
        actionBarSizeValue = TypedValue()
        // With resolveRefs set to true, a theme reference is followed to the final dimension. The
        // Boolean result decides whether the spacer views are built at all.
        hasActionBarSize = requireActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSizeValue, true)
        if (picture != null) {
            var actionBarInfo = picture!!.parentActionBarInfo
            // When the model carries no ready info, the info is built from the model's own type,
            // id, links and comment count.
            if (actionBarInfo == null) {
                val bundle = Bundle()
                bundle.putInt("object_type", picture!!.type)
                bundle.putInt("object_ext_type", picture!!.extType)
                bundle.putInt("object_id", picture!!.outerId)
                bundle.putString("comment_url", picture!!.link)
                bundle.putInt("comments_cnt", picture!!.commentsCnt)
                bundle.putString("add_url", picture!!.saveLink)
                actionBarInfo = ActionBarInfoSource(bundle)
            }
            this.actionBarInfo = actionBarInfo
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        // Every child view is attached to this root, which is also kept in rootLayout so that
        // onViewCreated and showDrawable can add views to it later.
        val rootView = RelativeLayout(activity).also { rootLayout = it }
        AppCompatImageView(requireActivity()).apply {
            val imageParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            imageParams.addRule(RelativeLayout.BELOW, topTextViewId)
            imageParams.addRule(RelativeLayout.ABOVE, bottomTextViewId)
            layoutParams = imageParams
            this.setOnClickListener(this@PictureFragment)
        }.also { mainImage = it }
        rootView.addView(mainImage)
        val progressBar = ProgressBar(activity)
        // A 50 dp square spinner, centred in the root and tinted with the accentMain colour.
        val paramWidth = ViewUtils.dpToPxInt(50)
        val paramHeight = ViewUtils.dpToPxInt(50)
        progressBar.layoutParams = RelativeLayout.LayoutParams(paramWidth, paramHeight).also { p ->
            p.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        progressBar.isIndeterminate = true
        progressBar.indeterminateDrawable.setColorFilter(
                PorterDuffColorFilter(AppUtils.getColor(AppR.color.accentMain), PorterDuff.Mode.SRC_ATOP))
        progressBar.max = 100
        progressBar.progress = 0
        progressBar.visibility = View.VISIBLE
        this.progressBar = progressBar
        rootView.addView(this.progressBar)
        if (picture != null) {
            if (actionBarInfo != null) {
                val actionBar = ActionBarView(requireActivity()).also { actionBarView = it }
                actionBar.setupViews()
                actionBar.setInfo(actionBarInfo)
                // The kind 24 runnable is queued through post rather than run at once, so it runs
                // after the view has been attached.
                actionBar.post(DispatchRunnable(this, 24, actionBar))
                actionBar.id = actionBarViewId
                rootView.addView(actionBarView)
                // Window insets for the root are routed to ImageZoomListener, the same class that
                // showDrawable later sets as the zoom view's touch listener.
                androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView, ImageZoomListener(this))
            }
            // When the model has no parent info, the info is also requested from the server. Id
            // and Type are added to the model's listParams, or to fresh RequestParams when there
            // are none, a success goes to CallbackDispatcher kind 24, and errors are ignored.
            if (picture!!.parentActionBarInfo == null) {
                var params = picture!!.listParams
                if (params == null) {
                    params = RequestParams()
                }
                params.add("Id", picture!!.outerId)
                params.add("Type", picture!!.type)
                com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/files"), "getActionBarInfo", params).apply {
                    successCallback = CallbackDispatcher(24, this@PictureFragment)
                    errorCallback = JsonResponseLambda.IGNORE_RESPONSE
                    execute()
                }
            }
        }
        // The spacers are two TextViews, each as tall as the theme's action bar, pinned to the top
        // and bottom. The image views sit between them, so the picture is never drawn under the
        // bars.
        if (hasActionBarSize) {
            val view3 = TextView(activity).also { topTextView = it }
            // complexToDimensionPixelSize converts the unit-tagged value for the screen's density,
            // so a 56 dp height on a density of 2.0 becomes 112 px.
            val view3y = TypedValue.complexToDimensionPixelSize(actionBarSizeValue!!.data, view3.resources.displayMetrics)
            val topParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, view3y)
            topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            view3.layoutParams = topParams
            view3.id = topTextViewId
            view3.post(DispatchRunnable(this, 25, view3))
            rootView.addView(topTextView)
            val view4 = TextView(activity).also { bottomTextView = it }
            val view4y = TypedValue.complexToDimensionPixelSize(actionBarSizeValue!!.data, view4.resources.displayMetrics)
            val bottomParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, view4y)
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            view4.layoutParams = bottomParams
            view4.id = bottomTextViewId
            rootView.addView(bottomTextView)
        }
        // With the "action_bar_hidden" argument set, the page starts with the action bar and both
        // spacers gone. The GONE spacers take no space, which lets the image fill the page.
        if (arguments != null && requireArguments().getBoolean("action_bar_hidden", false)) {
            if (actionBarView != null) actionBarView!!.setVisibility(View.GONE)
            if (bottomTextView != null) bottomTextView!!.setVisibility(View.GONE)
            if (topTextView != null) topTextView!!.setVisibility(View.GONE)
        }
        AppCompatImageView(requireActivity()).apply {
            this.background = DrawableFactory.createBackground()
            val drawable = AppUtils.getDrawable(AppR.drawable.ic_arrow_forward_white_24dp).mutate()
            drawable.setBounds(0, 0, ViewUtils.dpToPxInt(24), ViewUtils.dpToPxInt(24))
            drawable.setColorFilter(PorterDuffColorFilter(AppUtils.getColor(AppR.color.blackAlpha65), PorterDuff.Mode.SRC_IN))
            this.setImageDrawable(drawable)
            val paramWidth = ViewUtils.dpToPxInt(45)
            val paramHeight = ViewUtils.dpToPxInt(45)
            val buttonParams = LinearLayout.LayoutParams(paramWidth, paramHeight)
            val displaySize = ViewUtils.displaySize
            // The vertical margins are one sixth of the display height each, so on a 1920 px tall
            // display there are 320 px above and below the 45 dp button. The container wraps these
            // margins, which makes its clickable area much taller than the button.
            buttonParams.setMargins(ViewUtils.dpToPxInt(30), displaySize.y / 6, ViewUtils.dpToPxInt(8), displaySize.y / 6)
            this.layoutParams = buttonParams
            // Hide the button when the list is gone, because let gives null and "!= false" is
            // true. Also hide it on the last page. The last index uses the larger of the count
            // and the loaded size. For example, a count of 10 with 7 loaded and pageIndex 9 hides
            // it.
            if (pictureListRef?.get()?.let { pictureList ->
                        pageIndex >= Math.max(pictureList.count, pictureList.pictures.size) - 1
                    } != false) this.visibility = View.GONE
        }.also {
            nextButton = it
        }
        var containerParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL)
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        // The container sits at the right edge with z set to 1, above the image views. The button
        // inside it has no click listener of its own, so taps on the button or its margins reach
        // PageClickListener kind 1.
        LinearLayout(requireActivity()).also { layout ->
            layout.layoutParams = containerParams
            layout.z = 1f
            layout.setOnClickListener(PageClickListener(this, 1))
            layout.addView(nextButton)
            rootView.addView(layout)
        }

        AppCompatImageView(requireActivity()).apply {
            this.background = DrawableFactory.createBackground()
            val drawable = AppUtils.getDrawable(AppR.drawable.ic_arrow_back_white_24dp).mutate()
            drawable.setBounds(0, 0, ViewUtils.dpToPxInt(24), ViewUtils.dpToPxInt(24))
            drawable.setColorFilter(PorterDuffColorFilter(AppUtils.getColor(AppR.color.blackAlpha65), PorterDuff.Mode.SRC_IN))
            this.setImageDrawable(drawable)
            val paramWidth = ViewUtils.dpToPxInt(45)
            val paramHeight = ViewUtils.dpToPxInt(45)
            val buttonParams = LinearLayout.LayoutParams(paramWidth, paramHeight)
            val displaySize = ViewUtils.displaySize
            buttonParams.setMargins(ViewUtils.dpToPxInt(8), displaySize.y / 6, ViewUtils.dpToPxInt(30), displaySize.y / 6)
            this.layoutParams = buttonParams
            // The previous button is hidden when there is no list or when this is the first page
            // (pageIndex of 0 or less).
            if (pictureListRef?.get() == null || pageIndex <= 0) this.visibility = View.GONE
        }.also {
            prevButton = it
        }

        containerParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL)
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // The mirror of the right-hand container: left edge, z set to 1, and PageClickListener
        // kind 0.
        LinearLayout(requireActivity()).also { layout ->
            layout.layoutParams = containerParams
            layout.z = 1f
            layout.setOnClickListener(PageClickListener(this, 0))
            layout.addView(prevButton)
            rootView.addView(layout)
        }

        // Any pending hide for this page is removed first, so only one hide is ever queued. It
        // then fires 3000 ms after the view is built.
        mainHandler.removeCallbacks(hideActionBarTask)
        mainHandler.postDelayed(hideActionBarTask, 3000)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Picasso requests aimed at views that are about to be dropped are cancelled, so they do
        // not deliver into released views.
        if (zoomImage != null) {
            Picasso.get().cancelRequest(zoomImage!!)
            zoomImage = null
        }
        if (mainImage != null) {
            Picasso.get().cancelRequest(mainImage!!)
            mainImage = null
        }
        // Every view reference is cleared. Model-derived state such as picture, actionBarInfo and
        // linkLoaded is kept for the next onCreateView.
        actionBarView = null
        topTextView = null
        bottomTextView = null
        gifView = null
        gifDrawable = null
        animationView = null
        progressBar = null
        com.bumptech.glide.e_2.d("PICTURE_VIEW_TAG")
        rootLayout = null
        nextButton = null
        prevButton = null
    }

    override fun onPause() {
        super.onPause()
        // Without a pager, nothing here runs, including stopping the GIF.
        val media = pagerRef?.get() ?: return
        if (gifDrawable != null) gifDrawable!!.stop()
        // The zoom is reset to 1 so the page is unzoomed when it comes back.
        zoomImage?.setZoom(1f)
        // The pager keeps this page's controls state, and the next page to resume reads it back in
        // onResume.
        media.actionBarShown = actionBarShown
    }

    /**
     * The viewer is closing with this page on screen: the controls' auto-hide is dropped and the
     * picture goes back to its unzoomed size for the way back.
     */
    fun onViewerClosed() {
        mainHandler.removeCallbacks(hideActionBarTask)
        zoomImage?.setZoom(1f)
    }

    override fun onResume() {
        super.onResume()
        val pager = pagerRef?.get() ?: return
        // Registers this page as the pager's current fragment, held weakly.
        pager.fragmentRef = WeakReference(this)
        // The pager's flag, not this page's own flag, decides whether the bars are shown. This
        // keeps full-screen mode consistent while paging.
        val isFullScreen = !pager.actionBarShown
        if (gifDrawable != null) gifDrawable!!.start()
        if (isFullScreen) {
            if (actionBarView != null) actionBarView!!.setVisibility(View.GONE)
            if (topTextView != null) topTextView!!.setVisibility(View.GONE)
            if (bottomTextView != null) bottomTextView!!.setVisibility(View.GONE)
        } else {
            if (actionBarView != null) actionBarView!!.setVisibility(View.VISIBLE)
            if (topTextView != null) topTextView!!.setVisibility(View.VISIBLE)
            if (bottomTextView != null) bottomTextView!!.setVisibility(View.VISIBLE)
        }
        if (picture != null && !TextUtils.isEmpty(picture!!.previewToken)) {
            // The loader is created lazily with argument 1 and shared through its static instance.
            // It is asked to load only when the model has a non-empty previewToken.
            if (AnnotationLoader.instance == null) AnnotationLoader.instance = AnnotationLoader(1)
            AnnotationLoader.instance!!.load(picture!!.previewToken!!)
        }
        // If the pager shows controls but this page had hidden them, kind 0 is posted and the flag
        // is set. In both cases the 3000 ms hide is re-armed.
        if (pager.actionBarShown) {
            if (!actionBarShown) {
                AppUtils.postToMainThread(ControlsVisibilityRunnable(this, 0))
                actionBarShown = true
            }
            mainHandler.removeCallbacks(hideActionBarTask)
            mainHandler.postDelayed(hideActionBarTask, 3000)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a model, the page shows only the spinner and controls from onCreateView.
        if (picture == null) return
        val drawableParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // A value of -1 is RelativeLayout.TRUE, the value that enables a rule without an anchor.
        drawableParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        drawableParams.addRule(RelativeLayout.BELOW, topTextViewId)
        drawableParams.addRule(RelativeLayout.ABOVE, bottomTextViewId)
        when {
            // Views built in an earlier pass are moved into the current root with fresh params,
            // and mainImage is hidden. The first non-null view wins in the order zoom, GIF,
            // animation.
            zoomImage != null -> {
                mainImage?.visibility = View.GONE
                ViewUtils.removeFromParent(zoomImage!!)
                rootLayout!!.addView(zoomImage, drawableParams)
            }
            gifView != null -> {
                mainImage?.visibility = View.GONE
                ViewUtils.removeFromParent(gifView!!)
                rootLayout!!.addView(gifView, drawableParams)
            }
            animationView != null -> {
                mainImage?.visibility = View.GONE
                ViewUtils.removeFromParent(animationView!!)
                rootLayout!!.addView(animationView, drawableParams)
            }
            else -> {
                mainImage?.visibility = View.VISIBLE
                if (!linkLoaded) {
                    val previewToken = picture!!.link
                    if (!TextUtils.isEmpty(previewToken) && mainImage != null) {
                        // Hidden pictures get a transformed preview, and other pictures get a
                        // placeholder load.
                        if (picture!!.hidden) AppUtils.loadTransformedImage(previewToken!!, mainImage!!)
                        else AppUtils.loadPlaceholderImage(previewToken!!, mainImage!!)
                    }
                    linkLoaded = true
                }
                val showLink = picture!!.showLink
                // fullLink must be non-null here, because the !! operator throws otherwise.
                val fullLink = picture!!.fullLink!!
                val gifPatterniveLink
                        = Pattern.compile(".*?\\.gif$").matcher(fullLink).matches()
                when {
                    gifPatterniveLink -> {
                        // If the root or the activity is gone, no GIF view is built and the
                        // spinner is left as it is.
                        if (rootLayout == null || activity == null) return
                        gifView = pl.droidsonroids.gif.GifImageView(activity).also { gif ->
                            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                            params.addRule(RelativeLayout.BELOW, topTextViewId)
                            params.addRule(RelativeLayout.ABOVE, bottomTextViewId)
                            gif.layoutParams = params
                            gif.setOnClickListener(this)
                        }
                        AppUtils.postToMainThread(DownloadLinkRunnable(this, fullLink, 0))
                    }
                    // Picasso gets this fragment as its Target and keeps that Target weakly. If
                    // the link is neither a GIF nor a non-empty showLink, only the preview is
                    // shown and the spinner stays visible.
                    !TextUtils.isEmpty(showLink) -> {
                        val request: com.squareup.picasso.RequestCreator
                        if (picture!!.hidden) {
                            request = Picasso.get().load(showLink)
                            request.placeholder(AppR.drawable.image_placeholder)
                            request.error(AppR.drawable.image_placeholder_error)
                            request.transform(transform.HiddenPictureTransformation())
                        } else {
                            request = Picasso.get().load(showLink)
                            request.placeholder(AppR.drawable.image_placeholder)
                            request.error(AppR.drawable.image_placeholder_error)
                        }
                        request.into(this)
                    }
                }
            }
        }
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        val activity = this.activity
        // A bitmap that arrives after detaching, or while the fragment is being removed, is
        // dropped.
        if (activity == null || isRemoving) return
        // The bitmap is handed to app.core.DispatchRunnable kind 18 together with the activity,
        // posted to the main thread.
        AppUtils.postToMainThread(AnimationCallback(this, activity, bitmap, 18))
    }

    override fun onPrepareLoad(drawable: Drawable?) {

    }

    override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
        // The message appears only when the context is a MediaViewerActivity. The spinner is
        // hidden in every case, and the preview in mainImage stays on screen.
        val mainActivity = context as? MediaViewerActivity
        if (mainActivity != null) mainActivity.showMessageWithLink(
                -1,
                AppUtils.getString2(AppR.string.media_viewer_load_error),
                "")
        progressBar?.visibility = View.GONE
    }

    override fun onClick(v: View) {
        // Nothing happens unless the host is a MediaViewerActivity with a support action bar.
        val mainActivity = activity as MediaViewerActivity? ?: return
        val actionBarActivity = mainActivity.supportActionBar ?: return
        // The bar counts as visible when it is showing and not fully moved away.
        val actionBarVisible = actionBarActivity.isShowing
        // The activity bar's visibility picks the direction. Hiding sets the pager flag to false,
        // fades this page's bar through DismissRunnable kind 0, and posts kind 1 only if this page
        // still had its controls shown. This path leaves any pending hide task in place.
        if (actionBarVisible) {
            val pager = pagerRef?.get()
            if (pager != null) pager.actionBarShown = false
            actionBarView?.let {
                ViewAnimations.animateVisibility(it, View.GONE, DismissRunnable(this, 0), 8)
            }
            mainActivity.supportActionBar?.hide()
            if (actionBarShown) {
                AppUtils.postToMainThread(ControlsVisibilityRunnable(this, 1))
                actionBarShown = false
            }
        } else {
            val pager = pagerRef?.get()
            if (pager != null) pager.actionBarShown = true
            actionBarView?.let {
                val dismissRunnable = DismissRunnable(this, 1)
                // Slides the action bar in from below its own position
                val animation: Animation = TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                        Animation.RELATIVE_TO_SELF, 1f, Animation.ABSOLUTE, 0f)
                animation.duration = 250
                animation.setAnimationListener(AnimationListenerAdapter(0, dismissRunnable))
                it.visibility = View.VISIBLE
                it.startAnimation(animation)
            }
            // Shows the bar again when the app had hidden it.
            mainActivity.supportActionBar?.show()
            if (!actionBarShown) {
                AppUtils.postToMainThread(ControlsVisibilityRunnable(this, 0))
                actionBarShown = true
            }
            // Every show re-arms the auto-hide for 3000 ms.
            mainHandler.removeCallbacks(hideActionBarTask)
            mainHandler.postDelayed(hideActionBarTask, 3000)
        }
    }

    /**
     * Puts a decoded drawable on screen in place of the preview. Nothing happens once the root or
     * the activity is gone.
     */
    fun showDrawable(drawable: Drawable?) {
        if (rootLayout == null || activity == null) return
        val drawableParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        drawableParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        drawableParams.addRule(RelativeLayout.BELOW, topTextViewId)
        drawableParams.addRule(RelativeLayout.ABOVE, bottomTextViewId)
        // An AnimationDrawable gets a new plain image view each time this runs. Any other drawable
        // goes to the single zoom view.
        if (drawable is AnimationDrawable) {
            AppCompatImageView(requireActivity(), null).apply {
                setImageDrawable(drawable)
                setOnClickListener(this@PictureFragment)
                layoutParams = drawableParams
                animationView = this
                rootLayout?.addView(this)
            }
        } else {
            if (zoomImage == null) {
                h8.j(activity).apply {
                    // Double taps go to TapListener, and touch changes go to ImageZoomListener.
                    setOnDoubleTapListener(TapListener(this@PictureFragment))
                    setOnTouchImageViewListener(ImageZoomListener(this@PictureFragment))
                    layoutParams = drawableParams
                    zoomImage = this
                    rootLayout?.addView(this)
                }
            }
            zoomImage?.let {
                it.setImageDrawable(drawable)
                // A new LayoutListener kind 1 is added to the zoom view's tree observer on each
                // call, after the drawable is set.
                val onGlobalLayoutListener = LayoutListener(1, this)
                it.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
            }
        }
        mainImage?.visibility = View.GONE
        progressBar?.visibility = View.GONE
    }

    /**
     * Builds bottom-aligned params that are one action bar tall, or wrap-content when the theme
     * has no action bar size, with the given bottom margin. For example, a bottomMargin of 96
     * lifts the view 96 px off the bottom edge.
     */
    fun createBottomParams(bottomMargin: Int): RelativeLayout.LayoutParams {
        val layoutParams = if (hasActionBarSize) {
            val actionBarSize = TypedValue.complexToDimensionPixelSize(actionBarSizeValue!!.data,
                    resources.displayMetrics)
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarSize)
        } else {
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = bottomMargin
        return layoutParams
    }

    /**
     * Loads a GIF with Glide, tied to the activity's lifecycle, into GifLoadTarget with the
     * current gifView. RetryHandler receives the link along with the load events.
     */
    fun loadPreview(link: String) {
        // When the fragment is detached, nothing is loaded. picture must be set, because the !! on
        // the hidden check throws otherwise.
        if (activity == null) return
        val activity = requireActivity()
        val requestManager = com.bumptech.glide.Glide.with(activity)
        // asGif gives the GIF request of this manager, in the activity's context
        // (the Glide instance and context are the manager's own)
        var target = requestManager.asGif()
                .load(link).listener(PictureLoadListener(this, link))
        if (picture!!.hidden) {
            // Hidden pictures get the same HiddenPictureTransformation that the Picasso path uses.
            target = target.apply(com.bumptech.glide.request.RequestOptions().transform(transform.HiddenPictureTransformation()))
        }
        target.into(GifLoadTarget(this, gifView))
    }

    companion object {
        /**
         * One handler is shared by every page and runs on the looper of the app's background
         * thread, so each hide task runs on that thread.
         */
        val mainHandler = Handler(SpacesChatsApp.backgroundThread.looper)
    }

    // The full-size picture once decoded (posted as app.core.DispatchRunnable kind 18).
    fun setImage(drawable: Drawable) = showDrawable(drawable)
}
