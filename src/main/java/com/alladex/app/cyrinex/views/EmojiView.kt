/*
 * Emoji and sticker picker built as a TabHost whose children are created in code. init assembles a
 * progress bar and a vertical column with the tab content frame above the tab strip. It then calls
 * setup, adds one emoji tab whose content this view creates, and hands the view to a TaskRunnable
 * on a background executor. createTabContent parses the emoji JSON the first time the emoji tab is
 * built and puts the sections in a pager. A tag of the form sticker<N> gets a grid of category N's
 * stickers instead. Clicks go to the ClickCallback passed in or taken from the context.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TabHost
import android.widget.TabWidget
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import app.attach.AppExecutors
import app.attach.AppUtils
import app.attach.SectionData
import app.attach.SpanData
import app.chat.callbacks.ClickCallback
import app.chat.callbacks.SpanPagerAdapter
import app.chat.format.OptionsAdapter
import app.lambdas.StringUtils2
import app.task.TaskRunnable
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.text.StickerCategoryModel
import org.json.JSONException

@Keep
class EmojiView : TabHost, TabHost.TabContentFactory {

    private var mFrame : FrameLayout? = null
    private var mTabs : TabWidget? = null
    private var mProgressBar : ProgressBar? = null
    private var mLinear : LinearLayout? = null
    @Volatile private var mEmojiCollection = mutableListOf<SectionData>()
    /**
     * Indexed by the number in a sticker tab tag, so it must hold that index before such a tab is
     * created.
     */
    @Volatile var mStickersCategories: MutableList<StickerCategoryModel> = mutableListOf()
    val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Null when none is passed and the context does not implement ClickCallback. Both kinds of tab
     * content read it with !!, so building a tab then throws.
     */
    private val mKeyClickListener: ClickCallback?

    constructor(context: Context?) : super(context) {
        mKeyClickListener = if(context is ClickCallback) context else null
        init()
    }

    constructor(context: Context?, keyClickListener: ClickCallback?) : super(context) {
        mKeyClickListener = keyClickListener
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mKeyClickListener = if(context is ClickCallback) context else null
        init()
    }

    /**
     * Sized TAB_IMAGE_SIZE pixels square. The margins are raw pixels.
     */
    fun createIndicatorImage(): ImageView {
        val view = AppCompatImageView(context)
        val size = TAB_IMAGE_SIZE
        val params = FrameLayout.LayoutParams(size, size).apply {
            setMargins(0, 8, 0, 8)
            gravity = Gravity.CENTER
        }
        view.layoutParams = params
        return view
    }


    private fun init() {
        // TabHost.setup() looks up the tabcontent and tabs ids, so both views must be in the
        // hierarchy before setup() is called.
        mFrame = FrameLayout(getContext()).apply {
            id = android.R.id.tabcontent
            // Weight 1 lets the content take the remaining height, while the tab strip's weight 0
            // keeps it at wrap height.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1.0f
            }
        }
        mTabs = TabWidget(getContext()).apply {
            id = android.R.id.tabs
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 0.0f
            }
        }
        mProgressBar = ProgressBar(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        }
        mLinear = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(mFrame)
            addView(mTabs)
        }
        // Added before the column, so it is drawn beneath it.
        addView(mProgressBar)
        addView(mLinear)
        setup()
        newTabSpec(TAB_EMOJI).apply {
            setIndicator(createIndicator().apply {
                addView(createIndicatorImage().apply {
                    setImageResource(R.drawable.blade)
                })
            })
            setContent(this@EmojiView)
        }.also {
            this.addTab(it)
        }
        AppExecutors.executor.execute(TaskRunnable(this))
    }

    override fun createTabContent(tag: String): View {
        when {
            tag == TAB_EMOJI -> {
                // Parses only while the collection is empty. Later emoji tabs reuse the sections.
                if (mEmojiCollection.isEmpty()) {
                    val collection = mEmojiCollection
                    val sections = ArrayList<SectionData>()
                    try {
                        val emojiJson = AppUtils.loadEmojiJson()
                        if (emojiJson != null) {
                            val categories = emojiJson.getJSONArray("Categories")
                            if (categories != null) {
                                for (i in 0 until categories.length()) {
                                    val category = categories.getJSONObject(i)
                                    val smiles = category.getJSONObject("smiles")
                                    val keys = smiles.keys()
                                    val spans = ArrayList<SpanData>()
                                    // the same emoji may be listed under several codes; keep only the first
                                    val seen = HashSet<String>()
                                    while (keys.hasNext()) {
                                        val key = keys.next()
                                        val value = smiles.getString(key)
                                        // When two keys map to the same value, only the key the
                                        // iterator returns first becomes a SpanData.
                                        if (!seen.contains(value)) {
                                            spans.add(SpanData(key, value))
                                            seen.add(value)
                                        }
                                    }
                                    val name = category.getString("name")
                                    val icon = category.getString("icon")
                                    // The category icon is wrapped as a SpanData with an empty
                                    // key.
                                    sections.add(SectionData(name, spans, SpanData("", icon)))
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        // Categories completed before the exception are still added, and the
                        // category that failed is dropped.
                        e.printStackTrace()
                    }
                    collection.addAll(sections)
                }
                val inflatedView = LayoutInflater.from(context).inflate(R.layout.emoji_content_layout, mFrame, false)
                val itemView = inflatedView as ViewGroup
                val pager = itemView.findViewById<SpacViewPager>(R.id.content_pager)
                // Keeps three pages on each side of the current one alive.
                pager.offscreenPageLimit = 3
                pager.adapter = SpanPagerAdapter(pager.getContext(), mEmojiCollection, mKeyClickListener!!)
                val tabs = itemView.findViewById<PagerSlidingTabStrip>(R.id.content_tabs)
                tabs.setViewPager(pager)
                return itemView
            }
            else -> {
                // "sticker3" becomes "3" and index 3. A tag whose remainder is not a number throws
                // NumberFormatException.
                val id = StringUtils2.replace(tag, TAB_STICKER, "").toInt()
                val view = GridView(context)
                view.setBackgroundColor(-1)
                view.columnWidth = STICKER_SIZE
                view.numColumns = -1
                view.horizontalSpacing = 8
                view.verticalSpacing = 8
                view.setPadding(8, 8, 8, 8)
                view.adapter = OptionsAdapter(view.context, mStickersCategories[id].stickers!!, mKeyClickListener!!)
                return view
            }
        }
    }

    fun createIndicator(): ViewGroup {
        return FrameLayout(context).apply {
            setBackgroundResource(R.drawable.tab_bg)
        }
    }

    companion object {
        private const val TAB_EMOJI = "emoji"
        private const val TAB_STICKER = "sticker"
        @JvmField
        val STICKER_SIZE = AppUtils.dpToPxInt(50)
        private val TAB_IMAGE_SIZE = AppUtils.dpToPx(32f)
    }
}
