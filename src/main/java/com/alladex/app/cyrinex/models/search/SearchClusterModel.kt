/*
 * Describes one search category with a name, a file count, an icon key and a URL, and builds its
 * own list row. display inflates the layout into a SearchClusterHolder and stores the title, icon,
 * count and subtitle views on it. Only then does it hand the holder this model. getIconDrawable
 * loads the icon image from the app's assets by the icon key, and outerId backs the base class's
 * outer id accessors.
 */
package com.alladex.app.cyrinex.models.search

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import app.navigation.ChatNavigator as ApiCompat26

import views.SearchClusterHolder

import creator.ModelCreator

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.JsonField

import java.io.IOException

class SearchClusterModel : BaseModel() {

    @JsonField(json = "count_files")
    var count: Int? = null

    @JsonField(json = "id")
    private var outerId = 0

    @JsonField(json = "icon")
    var icon: String? = null

    @JsonField(json = "name")
    var title: String? = null

    @JsonField(json = "URL")
    var url: String? = null

    /**
     * After init, the nullable fields hold empty strings and a zero count rather than null.
     */
    override fun init() {
        super.init()
        url = ""
        count = 0
        title = ""
        icon = ""
    }

    override fun display(context: Context): View {
        val viewRoot = SearchClusterHolder(context)
        // attachToRoot is true, so the inflated views become children of the holder, and
        // findViewById on the holder finds them.
        LayoutInflater.from(viewRoot.context).inflate(R.layout.inflate_search_cluster, viewRoot, true)
        viewRoot.titleView = viewRoot.findViewById<TextView>(R.id.title_text_view).apply {
            // extra text view setup available from API 26 on
            if (Build.VERSION.SDK_INT >= 26) {
                ApiCompat26.configureTextView(this)
            }
        }
        viewRoot.iconView = viewRoot.findViewById(R.id.icon_view)
        viewRoot.countView = viewRoot.findViewById(R.id.count_text_view)
        viewRoot.subtitleView = viewRoot.findViewById(R.id.subtitle_text_view)
        viewRoot.setModel(this)
        return viewRoot
    }

    @Throws(IOException::class)
    fun getIconDrawable(): Drawable {
        val context = SpacesChatsApp.appContext
        return context!!.assets.open("search/" + icon + "_2x.png").use { Drawable.createFromStream(it, null) }!!
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun getOuterId(): Int {
        return outerId
    }

    override fun setOuterId(id: Int) {
        outerId = id
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
