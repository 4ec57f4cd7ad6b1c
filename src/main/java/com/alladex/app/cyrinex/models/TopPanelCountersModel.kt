/*
 * Keeps the top panel badge counters and the colour pair, caches them in the app's shared
 * preferences and asks the server for fresh counts. Counters live in a four-slot list indexed by
 * section. setCount writes both the slot and a "top_count:<section>" preference, and loadTopCounts
 * reads those keys back, so a new instance starts from the last saved values. update pushes the
 * cached counts for sections 1 to 3 to an optional ProfileHeaderFragment, then starts a
 * getTopCounts request whose callback gets this model and the fragment. reset with type 3 starts a
 * mail-events reset request.
 */
package com.alladex.app.cyrinex.models

import app.chat.callbacks.ResponseCallback
import app.chat.callbacks.CallbackDispatcher

import app.attach.SessionManager

import app.upload.RequestParams

import app.chat.ui.ProfileHeaderFragment

import app.models.util.JsonActionHandler

import android.content.Context
import android.os.Parcelable

import creator.ModelCreator

import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel

class TopPanelCountersModel : BaseModel() {
    var color: String?

    var focusColor: String?

     var mUpdating: Boolean = false

     var mResetting: Boolean = false

    /**
     * Four slots with indexes 0 to 3, so getCount or setCount with any other index throws
     * IndexOutOfBoundsException.
     */
    private val mTopCounts = ArrayList(listOf(0, 0, 0, 0))

    init {
        loadTopCounts(mTopCounts)

        // Requires SpacesChatsApp.instance to be set, or !! throws during construction; missing
        // keys fall back to the standard colours.
        color = SpacesChatsApp.instance!!
            .getSharedPreferences("_", Context.MODE_PRIVATE)
            .getString(COLOR_SP, STANDARD_COLOR)

        focusColor = SpacesChatsApp.instance!!
            .getSharedPreferences("_", Context.MODE_PRIVATE)
            .getString(FOCUS_COLOR_SP, STANDARD_FOCUS_COLOR)
    }

    fun fillActionBar(actionBar: ProfileHeaderFragment) {
        actionBar.onBadgeCountChanged(1, this.getCount(1))
        actionBar.onBadgeCountChanged(3, this.getCount(3))
        actionBar.onBadgeCountChanged(2, this.getCount(2))

        // Badges are updated on the calling thread, while the colours are applied on the main
        // thread.
        SpacesChatsApp.runOnMainThread {
            actionBar.applyColors(color, focusColor)
        }
    }

    /**
     * Re-reads the colours and counts from preferences, e.g. to pick up counts another instance
     * saved through setCount.
     */
    fun fillFromPref() {
        color = SpacesChatsApp.instance!!
            .getSharedPreferences("_", Context.MODE_PRIVATE)
            .getString(COLOR_SP, STANDARD_COLOR)

        focusColor = SpacesChatsApp.instance!!
            .getSharedPreferences("_", Context.MODE_PRIVATE)
            .getString(FOCUS_COLOR_SP, STANDARD_FOCUS_COLOR)

        loadTopCounts(mTopCounts)
    }

    /**
     * Zeroes sections 1 to 3 in memory and in preferences, leaving slot 0 alone; the colours
     * revert only in memory because nothing writes the colour keys here.
     */
    fun reset() {
        setCount(1, 0)
        setCount(2, 0)
        setCount(3, 0)
        color = STANDARD_COLOR
        focusColor = STANDARD_FOCUS_COLOR
    }

    fun reset(actionBar: ProfileHeaderFragment) {
        reset()
        fillActionBar(actionBar)
    }

    /**
     * Only type 3 does anything; mResetting is raised before the request starts, and update lowers
     * it.
     */
    fun reset(type: Int) {
        if (type == 3) {
            mResetting = true

            val request = e_2.L(e_2.t("api/mail"), "resetMailEventsCnt", RequestParams())
            request.callback = CallbackDispatcher(26, this)
            request.responseHandler = JsonActionHandler.RESET_MAIL_EVENTS
            request.execute()
        }
    }

    fun getCount(type: Int): Int {
        return mTopCounts[type]
    }

    fun setCount(section: Int, count: Int) {
        mTopCounts[section] = count

        // apply() saves in the background, so the in-memory slot is set first and readers of this
        // object see the new count at once.
        SpacesChatsApp.instance!!.getSharedPreferences("_", Context.MODE_PRIVATE)
            .edit()
            .putInt("${TOP_COUNT_PREFIX}:$section", count)
            .apply()
    }

    @JvmOverloads
    fun update(actionBar: ProfileHeaderFragment? = null) {
        // Without an account nothing happens at all, not even the badge refresh from the cache.
        if (!SessionManager.getAccountHelper().hasAccount()) {
            return
        }

        actionBar?.let {
            it.onBadgeCountChanged(1, this.getCount(1))
            it.onBadgeCountChanged(2, this.getCount(2))
            it.onBadgeCountChanged(3, this.getCount(3))
        }

        // Marks a counts request as in flight and clears any earlier reset flag.
        mUpdating = true
        mResetting = false

        val params = RequestParams()
        val request = e_2.L(e_2.t("api/common"), "getTopCounts", params)
        request.callback = ResponseCallback(this, 15, actionBar)
        request.responseHandler = JsonActionHandler.TOP_COUNTS
        request.execute()
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
        private const val COLOR_SP = "color"

        private const val FOCUS_COLOR_SP = "focus_color"

        private const val TOP_COUNT_PREFIX = "top_count"

        /**
         * Masking with 0xFFFFFF keeps only the RGB bits of the resolved colour, e.g. 0xFF336699
         * becomes "#336699".
         */
        private val STANDARD_COLOR = String.format("#%06X", 16777215 and SpacesChatsApp.resolveColor(2131099721))

        private val STANDARD_FOCUS_COLOR = String.format("#%06X", 16777215 and SpacesChatsApp.resolveColor(2131099722))

        // Restores the cached counters stored by setCount
        fun loadTopCounts(counts: ArrayList<Int>) {
            val prefs = SpacesChatsApp.instance!!.getSharedPreferences("_", Context.MODE_PRIVATE)
            for (i in counts.indices) {
                // Missing keys read as 0, so a first run starts with every counter at zero.
                counts[i] = prefs.getInt("${TOP_COUNT_PREFIX}:$i", 0)
            }
        }

    }
}
