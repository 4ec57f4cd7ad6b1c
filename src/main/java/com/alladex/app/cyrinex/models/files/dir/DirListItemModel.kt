/*
 * Models one directory row in a list: a name through the HTML field helper, an item count and an
 * icon key, all from JSON. access_settings.android_icon can replace the icon. It fills the
 * CountModel contract through needCount, count, onClickListener, name and iconDrawable. display
 * inflates dir_list_item into a ModelItemView, wires its title, icon, subtitle and value views,
 * and passes the model in.
 */
package com.alladex.app.cyrinex.models.files.dir

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.navigation.ChatNavigator
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.HtmlField
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import creator.ModelCreator
import app.models.count.CountModel
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import app.ui.views.ModelItemView

class DirListItemModel : BaseModel, CountModel {

    /**
     * Directory rows always ask for their count to be shown.
     */
    override val needCount: Boolean = true
    @HtmlField
    @JsonField(json = "name")
    private var mName: String? = null
    @JsonField(json = "count")
    override var count: Int = 0
        private set
    /**
     * Never assigned in this class; the code using the model sets it.
     */
    override var onClickListener: View.OnClickListener? = null

    @JsonField(json = "icon")
    var icon: String? = null
        private set

    override val name: String get() {
        return this.getHtml("mName").toString()
    }

    override fun init() {
        super.init()
        this.mName = ""
        // "all" is the fallback asset key until access_settings provides one.
        this.icon = "all"
    }

    override fun display(context: Context): View {
        val view = ModelItemView(context)
        val layoutInflater = LayoutInflater.from(view.context)
        layoutInflater.inflate(R.layout.dir_list_item, view, true)
        val nameView: TextView = view.findViewById(R.id.title)
        // setupTextView runs only on API 26 (Android O) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChatNavigator.setupTextView(nameView)
        }
        view.nameView = nameView
        // The icon view is stored as the item view's badgeView.
        view.badgeView = view.findViewById(R.id.icon)
        view.subtitleView = view.findViewById(R.id.subtitle)
        view.valueView = view.findViewById(R.id.value)
        view.setModel(this)
        return view
    }

    /**
     * JSON is the only way to build this model; there is no no-argument constructor.
     */
    constructor(attributes: JSONObject?) : super(attributes)

    override val iconDrawable: Drawable get() {
        val assets = SpacesChatsApp.instance!!.assets
        // Unlike DirInlineModel, the drawable is neither mutated nor given bounds. A missing asset
        // makes open throw IOException, and a failed decode throws at the !!.
        val drawable = assets.open("dir/dir_" + this.icon + "_small_2x.png").use { `is` ->
            Drawable.createFromStream(`is`, null)!!
        }
        return drawable
    }

    override fun setAttributes(json: JSONObject): BaseModel {
        super.setAttributes(json)
        try {
            // Missing keys leave icon unchanged, and a JSONException is logged and ignored.
            if (json.has("access_settings")) {
                val accessSettings = json.getJSONObject("access_settings")
                if (accessSettings.has("android_icon")) {
                    this.icon = accessSettings.getString("android_icon")
                }
            }
        } catch (ex: JSONException) {
            Logger2.error("DIR LIST ITEM MODEL ", ex, "ERROR")
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

}
