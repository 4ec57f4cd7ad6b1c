/*
 * Gathers app-wide helpers, many of which reach the application through SpacesChatsApp.instance
 * and assert it with !!, so they need the application object set before any call. getDatabase
 * builds the Room database once and stores it on the application object. The companion object's
 * static helpers resolve resources, decode assets and load images through Picasso or Glide.
 * Runnables are routed by comparing the current Looper with the main one. As a TaskContinuation,
 * the class handles onSettingsResult by only logging failed tasks.
 */
package util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bumptech.glide.load.engine.DiskCacheStrategy as CachePolicy
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.google.android.gms.internal.measurement.S1_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.room.AppDatabase
import androidx.core.content.ContextCompat as InputMethodHelper
import androidx.room.Room as DatabaseFactory
import app.attach.AppUtils as DisplayUtils
import app.utils.ChatHelpers
import hpack.ImageLoadCallback
import com.squareup.picasso.Picasso as ImageLoader
import com.bumptech.glide.request.BaseRequestOptions as BaseOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop as CenterCropTransform
import com.bumptech.glide.load.resource.bitmap.CenterInside as CenterInsideTransform
import com.bumptech.glide.load.resource.bitmap.FitCenter as FitCenterTransform
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy as ScaleStrategy
import com.bumptech.glide.request.target.ImageViewTarget as ImageTarget
import tasks.PendingTask
import tasks.TaskContinuation
import transform.HiddenPictureTransformation as CircleTransform
import java.io.IOException
import java.io.InputStream

class AppUtils : TaskContinuation {

    @Synchronized
    fun getDatabase(): AppDatabase {

        val app: SpacesChatsApp = SpacesChatsApp.instance!!
        if (app.database == null) {

            val applicationContext: Context = app.applicationContext
            val builder = DatabaseFactory
                .databaseBuilder<AppDatabase>(
                    applicationContext,
                    AppDatabase::class.java, "database"
                )
            // When no migration path covers a version upgrade, Room drops and recreates the tables
            // instead of failing, so stored rows are lost; the next line does the same for
            // downgrades.
            builder.fallbackToDestructiveMigration()
            builder.fallbackToDestructiveMigrationOnDowngrade()
            app.database = builder.build() as AppDatabase
        }
        return app.database!!
    }

    companion object {

        /**
         * Decodes the asset at path into a Drawable bounded to a 16 dp square; returns null when
         * the asset can't be opened (the IOException is printed, not thrown) or the stream doesn't
         * decode.
         */
        @JvmStatic
        fun loadAssetDrawable(path: String): Drawable? {
            var d: Drawable? = null
            try {
                val ims: InputStream = SpacesChatsApp.instance!!.assets.open(path)
                // use closes the stream even when decoding throws.
                d = ims.use { Drawable.createFromStream(it, null) }

                if (d != null) {
                    val tx = DisplayUtils.dpToPxInt(16)
                    d.setBounds(0, 0, tx, tx)
                }

            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            return d
        }

        /**
         * Resolves the color through ContextCompat against the application, not an activity.
         */
        @JvmStatic
        @ColorInt
        fun getColor(@ColorRes resId: Int): Int {
            val app: SpacesChatsApp = SpacesChatsApp.instance!!
            return InputMethodHelper.getColor(app, resId)
        }

        /**
         * Returns the given context, or the app's current one when it is null.
         */
        @JvmStatic
        fun resolveContext(ctx_opt: Context?): Context {

            // Falls through three sources in order: the argument, then getCurrentCallback(), then
            // the application itself, so the result is non-null as long as instance is set.
            return ctx_opt ?: SpacesChatsApp.instance!!.getCurrentCallback() ?: SpacesChatsApp.instance!!
        }

        @JvmStatic
        fun getDrawable(@DrawableRes resId: Int): Drawable {
            val app: SpacesChatsApp = SpacesChatsApp.instance!!
            // !! turns a null from ChatHelpers.loadDrawable into a NullPointerException.
            return ChatHelpers.loadDrawable(app, resId)!!
        }

        @JvmStatic
        fun getDimension2(resId: Int): Float {
            // Resources.getDimension returns the value converted to pixels by the display metrics,
            // not the raw dp.
            return SpacesChatsApp.instance!!.getResources().getDimension(resId);

        }

        @JvmStatic
        fun getApp() : SpacesChatsApp{

            return SpacesChatsApp.instance!!;

        }

        @JvmStatic
        fun loadBitmap(url: String?): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                // Picasso's get() fetches synchronously and must not run on the main thread; an
                // IOException yields null instead of propagating.
                val request = ImageLoader.get().load(url)
                request.placeholder(R.drawable.ic_refresh_black_24dp)
                bitmap = request.get()
            } catch (e: IOException) {
                bitmap = null
            }

            return bitmap
        }

        @JvmStatic
        fun loadScaledImage(url: String?, image: ImageView?) {
            // isEmpty covers both null and "", so neither starts a request; a null image past this
            // point throws at image!!.
            if (TextUtils.isEmpty(url)) {
                return
            }
            val context: Context = image!!.getContext()

            val reqMgr: RequestManager = Glide.with(context)
            // Fixes the decoded size at 200 by 200 px, crops to fill it, and lets Glide choose
            // disk caching by data source.
            val reqBuilder = (((reqMgr.asDrawable()
                .load(url).override(200, 200) as RequestBuilder<Drawable>)
                .centerCrop() as RequestBuilder<Drawable>)
                .diskCacheStrategy(CachePolicy.AUTOMATIC) as RequestBuilder<Drawable>)

            // The thread check comes after the builder is made but before any load starts, so a
            // call off the main thread throws without touching the view.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw IllegalArgumentException("You must call this method on the main thread")
            }

            // Without an explicit transformation (flag 2048), derive one from the view's scale type
            var options: BaseOptions<*> = reqBuilder
            // A scale-type transform is derived only when none is set yet and transforms are
            // allowed; each branch works on a clone, so reqBuilder's own options stay as they are
            // until apply merges the copy in.
            if (!reqBuilder.isTransformationSet && reqBuilder.isTransformationAllowed && image.getScaleType() != null) {
                when (image.getScaleType()) {
                    ImageView.ScaleType.CENTER_CROP -> {
                        options = reqBuilder.clone().optionalCenterCrop()
                    }
                    ImageView.ScaleType.CENTER_INSIDE -> {
                        options = reqBuilder.clone().optionalCenterInside()
                        // optionalCenterInside scales only: with no transform it keeps the picture's size
                    }
                    ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_END -> {
                        options = reqBuilder.clone().optionalFitCenter()
                        // optionalFitCenter scales only: with no transform it keeps the picture's size
                    }
                    ImageView.ScaleType.FIT_XY -> {
                        options = reqBuilder.clone().optionalCenterInside()
                        // optionalCenterInside scales only: with no transform it keeps the picture's size
                    }
                    else -> {}
                }
            }

            // The target kind follows the requested resource class
            val transcodeClass: Class<*> = Drawable::class.java
            val target: ImageTarget<*>
            // With transcodeClass fixed to Drawable, the Bitmap test fails and the assignability
            // check passes, so a DrawableImageViewTarget is always chosen here.
            if (Bitmap::class.java == transcodeClass) {
                target = com.bumptech.glide.request.target.BitmapImageViewTarget(image)
            } else {
                if (!Drawable::class.java.isAssignableFrom(transcodeClass)) {
                    throw IllegalArgumentException("Unhandled class: " + transcodeClass
                            + ", try .as*(Class).transcode(ResourceTranscoder)")
                }
                target = com.bumptech.glide.request.target.DrawableImageViewTarget(image)
            }
            // When no branch ran, options is reqBuilder itself and apply adds nothing new; into
            // then starts the load into the view.
            reqBuilder.apply(options).into(target as ImageTarget<Drawable>)
        }

        @JvmStatic
        fun loadTransformedImage(url: String, targetImageView: ImageView?) {
            // Skips silently when the url is empty or the view is null; the null passed to into
            // means no success or error callback.
            if (!TextUtils.isEmpty(url) && targetImageView != null) {
                val request = ImageLoader.get().load(url)
                request.placeholder(R.drawable.ic_refresh_black_24dp)
                request.transform(CircleTransform(targetImageView.getContext(), 1))
                request.into(targetImageView, null)
            }
        }

        @JvmStatic
        fun loadImageWithCallback(url: String?, targetImageView: ImageView?) {

            if (!TextUtils.isEmpty(url) && targetImageView != null) {

                // Uses the application's own imageLoader instead of the shared Picasso singleton,
                // and does nothing while it is null.
                val imageLoader = SpacesChatsApp.instance!!.imageLoader

                if (imageLoader != null) {

                    val request = imageLoader.load(url)
                    // noFade shows the image without Picasso's fade-in animation.
                    request.noFade()
                    request.into(targetImageView, S1_2(url, targetImageView, false, 21))
                }
            }
        }

        @JvmStatic
        fun loadPlaceholderImage(url: String, targetImageView: ImageView?) {
            // Same guard as loadTransformedImage, but loads with only the placeholder and no
            // transformation.
            if (!TextUtils.isEmpty(url) && targetImageView != null) {
                val request = ImageLoader.get().load(url)
                request.placeholder(R.drawable.ic_refresh_black_24dp)
                request.into(targetImageView, null)
            }
        }

        @JvmStatic
        fun loadBitmapWithListener(url: String, listener: ImageLoadCallback?) {
            // Only the exact empty string returns early; a null listener then throws at
            // listener!!.
            if ("" == url) {
                return
            }
            val request = ImageLoader.get().load(url)
            request.placeholder(R.drawable.ic_refresh_black_24dp)
            request.into(listener!!)
        }

        /**
         * Runs the task directly off the main thread; on the main thread it is posted to the background handler.
         */
        @JvmStatic
        fun runOnUiThread(runnable: Runnable) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runnable.run()
            } else {
                SpacesChatsApp.backgroundHandler.post(runnable)
            }
        }

        /**
         * Runs the task directly on the main thread, otherwise posts it to the app's main handler.
         */
        @JvmStatic
        fun postToMainThread(runnable: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run()
            } else {
                // The safe calls drop the runnable without running it when instance or mainHandler
                // is null.
                SpacesChatsApp.instance?.mainHandler?.post(runnable)
            }
        }

        @JvmStatic
        fun getString(@StringRes resourceId: Int): String {
            return SpacesChatsApp.instance!!.getResources().getString(resourceId);
        }

        @JvmStatic
        fun getFormattedString(resId: Int, vararg formatArgs: Any?): String {
            // The spread passes formatArgs on to Resources.getString, which formats like
            // String.format: a resource "%1$d items" with 3 gives "3 items".
            return SpacesChatsApp.instance!!.getResources().getString(resId, *formatArgs)
        }
    }

    /**
     * Logs a failed task under the FirebaseCrashlytics tag and returns null whether or not the
     * task succeeded.
     */
    override fun onSettingsResult(task: PendingTask): Any? {
        if (!task.isSuccessful()) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.getException());
        }
        return null
    }

}
