/*
 * Shows picker items in a list, as inflated file rows or thumbnail tiles built in code, and tracks
 * which items the user has selected. getItemViewType packs the model class and its type code into
 * bit flags, and getView reads those flags to build or recycle a view, caching its children in a
 * FileViewHolder stored as the view's tag. Each holder is its checkbox's click listener and edits
 * selectedItems, while getView only copies that state back into the checkboxes.
 */
package app.chat.callbacks

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.alladex.app.cyrinex.views.CorneredImageView as RoundImageView
import app.views.FileItemView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.fragments.MediaPickerFragment
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.pick.FileDirPickModel
import com.alladex.app.cyrinex.models.files.pick.FilePickModel
import androidx.fragment.app.FragmentActivity

class FilePickAdapter(host: FragmentActivity, models: ArrayList<BaseModel>) : ModelListAdapter(host, models) {
    /**
     * Keeps insertion order and holds no duplicates; FileViewHolder adds and removes models here,
     * and getView checks membership to set each checkbox.
     */
    val selectedItems = LinkedHashSet<BaseModel>()
    /**
     * While null, checkboxes stay hidden and holder clicks are ignored, so selection is off.
     */
    var fragment: MediaPickerFragment? = null
    /**
     * -1 allows any number of picks; otherwise FileViewHolder refuses new picks once the set
     * reaches this size, and a limit of exactly 1 hides the checkboxes.
     */
    var selectionLimit = -1
    val selectedBackground: ColorDrawable = ColorDrawable(-0x78000000)

    /**
     * Must exceed every value getItemViewType returns; the largest is 0x10 or 4 = 20, so 32 leaves
     * room.
     */
    override fun getViewTypeCount(): Int {
        return 1 shl 5
    }

    /**
     * Returns true when nothing is selected or the view has no holder; otherwise clicks the row's
     * checkbox so FileViewHolder.onClick toggles the item, and returns false.
     */
    fun handleItemClick(view: View): Boolean {
        if (selectedItems.isEmpty()) return true
        val holder: FileViewHolder = view.tag as? FileViewHolder ?: return true
        holder.checkBox!!.performClick()
        return false
    }

    override fun getItemViewType(position: Int): Int {
        var viewType = 0
        val item = getItem(position)
        val btype = if (item is FilePickModel) {
            viewType = 1
            item.type
        } else if (item is AttachModel) {
            viewType = 4
            item.uploadType
        } else if (item is FileDirPickModel) {
            viewType = 2
            item.type
        } else {
            -1
        }

        // 8: inflated row layout, 0x10: thumbnail tile
        viewType =
                if (btype == 1 || btype == 2 ||
                        btype == 5 || btype == 6) {
                    viewType or 8
                } else if (btype == 3 || btype == 7 ||
                        btype == 24 || btype == 25) {
                    viewType or 0x10
                } else viewType

        // The low bits name the class (1 file, 4 upload, 2 folder, 0 otherwise). For example, a
        // FilePickModel with type 3 gives 1 or 0x10 = 17, and an AttachModel with uploadType 5
        // gives 4 or 8 = 12. A code in neither set leaves only the class bit, so getView inflates
        // the large row layout.
        return viewType
    }

    override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
        val itemViewType = getItemViewType(position)
        // ListView only passes back a recycled view made for the same type, so a reused holder
        // always matches these flags.
        val isSmall = itemViewType and 8 > 0
        val isImage = itemViewType and 0x10 > 0
        val isDir = itemViewType and 2 > 0
        val isUpload = itemViewType and 4 > 0

        // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        val drwbl = placeholderDrawable
        val holder: FileViewHolder
        var view = recycledView

        // When view is not null, we can reuse it directly, there is no need to re-inflate it. We only inflate a new view when the view supplied by ListView is null.
        if (view == null) {
            val ctx = context
            val inflater: LayoutInflater = LayoutInflater.from(ctx)
            holder = FileViewHolder(this)
            // The ids given to each child let the shared findViewById lookups below fill the
            // holder the same way as for inflated rows.
            if (isImage) {
                view = FileItemView(ctx)
                val image = RoundImageView(view.getContext(), null)

                image.id = R.id.thumbnail
                image.setImageResource(R.drawable.no_image)
                (view as FileItemView).thumbnail = image
                view.addView(image)

                val v = View(view.getContext())
                view.setOverlay(v)
                view.addView(v)

                val name = TextView(view.getContext())
                name.id = R.id.name
                name.setTextSize(12f)
                name.setLines(1)
                name.ellipsize = TextUtils.TruncateAt.END
                (view as FileItemView).setNameView(name)
                view.addView(name)

                val weight = TextView(view.getContext())
                weight.id = R.id.weight
                weight.setTextSize(12f)
                (view as FileItemView).setWeightView((weight))
                view.addView(weight)

                val subtitle = View(view.getContext())
                subtitle.setBackgroundResource(R.drawable.gradient_2jy)
                (view as FileItemView).setSubtitleView((subtitle))
                view.addView(subtitle)

                val check = CheckBox(view.getContext())

                check.id = R.id.check
                check.isFocusable = false
                check.isFocusableInTouchMode = false
                (view as FileItemView).setCheckBox((check))
                view.addView(check)

                v.setBackgroundColor(Int.MIN_VALUE)
                val color = SpacesChatsApp.resHelper.getColor(android.R.color.white)
                name.setTextColor(color)
                weight.setTextColor(color)
            } else {
                val inf: Int
                inf = if (isSmall) {
                    R.layout.row_medium_file_item_pick
                } else {
                    R.layout.row_large_file_item_pick
                }

                view = inflater.inflate(inf, parent, false)!!
                // Tiles never set subtitleView, but the binding below reads it only for small
                // rows, which are always inflated.
                holder.subtitleView = view.findViewById<View>(R.id.dsc) as TextView
            }

            holder.thumbnail = view.findViewById<View>(R.id.thumbnail) as ImageView
            holder.thumbnail!!.scaleType = ImageView.ScaleType.CENTER_CROP

            holder.nameView = view.findViewById<View>(R.id.name) as TextView
            holder.weightView = view.findViewById<View>(R.id.weight) as TextView

            holder.checkBox = view.findViewById<View>(R.id.check) as CheckBox
            holder.checkBox!!.setBackgroundColor(-0x77000001)
            // Because the holder is the listener, a checkbox tap reaches FileViewHolder.onClick
            // with the model bound below.
            holder.checkBox!!.setOnClickListener(holder)

            view.tag = holder
        } else {
            holder = view.tag as FileViewHolder
        }
        val model = getItem(position)
        if (itemViewType and 1 > 0) {
            val model1 = model as FilePickModel
            if (isSmall) {
                // For example, name "photo" with ext "jpg" shows "photo.jpg"; an empty ext adds
                // nothing.
                holder.nameView!!.text = model1.getName() +
                        if (TextUtils.isEmpty(model1.ext))
                            ""
                        else ".${model1.ext}"
                holder.thumbnail!!.visibility = View.GONE
                holder.weightView!!.text = model1.weight
                holder.subtitleView!!.visibility = View.GONE
            } else {
                (view as? FileItemView)?.setInfoVisibility(false)
                // The thumbnail tag records the URL being shown. An equal tag skips a reload on
                // rebinding. A new URL first shows the placeholder so a recycled view drops the
                // old picture, and an empty URL clears the tag so a later URL loads again.
                val icon = model1.previewUri.toString()
                if (TextUtils.isEmpty(icon)) {
                    holder.thumbnail!!.tag = null
                    holder.thumbnail!!.setImageDrawable(drwbl)
                } else if (icon != holder.thumbnail!!.tag) {
                    holder.thumbnail!!.setImageDrawable(drwbl)
                    holder.thumbnail!!.tag = icon
                    SpacesChatsApp.resHelper.loadScaledImage2(icon, holder.thumbnail!!)
                }
                view.background = selectedBackground
            }
        } else if (isUpload) {
            val model1 = model as AttachModel
            if (isSmall) {
                holder.nameView!!.text = model1.getName() +
                        if (TextUtils.isEmpty(model1.ext))
                            ""
                        else ".${model1.ext}"
                holder.thumbnail!!.visibility = View.GONE
                holder.weightView!!.text = model1.weight
                holder.subtitleView!!.visibility = View.GONE
            } else {
                (view as? FileItemView)?.setInfoVisibility(false)
                val icon = model1.previewUrl
                if (TextUtils.isEmpty(icon)) {
                    holder.thumbnail!!.tag = null
                    holder.thumbnail!!.setImageDrawable(drwbl)
                } else if (icon != holder.thumbnail!!.tag) {
                    holder.thumbnail!!.setImageDrawable(drwbl)
                    holder.thumbnail!!.tag = icon
                    SpacesChatsApp.resHelper.loadScaledImage2(icon, holder.thumbnail!!)
                }
                view.background = selectedBackground
            }
        } else if (isDir) {
            val model1 = model as FileDirPickModel
            holder.nameView!!.text = model1.getName()
            holder.weightView!!.visibility = if (model1.outerId == -1) View.GONE else View.VISIBLE
            holder.weightView!!.text = model1.count.toString()
            // The cover preview takes precedence over iconUrl; small rows always get folder_image,
            // and large folder views without an icon get folder_default.
            val icon = model1.cover?.previewUri?.toString() ?: model1.iconUrl
            if (!isSmall && !TextUtils.isEmpty(icon)) {
                if (icon != holder.thumbnail!!.tag) {
                    holder.thumbnail!!.setImageDrawable(drwbl)
                    holder.thumbnail!!.tag = icon
                    SpacesChatsApp.resHelper.loadScaledImage2(icon, holder.thumbnail!!)
                }
            } else {
                holder.thumbnail!!.tag = null
                holder.thumbnail!!.setImageResource(if (isSmall) R.drawable.folder_image else R.drawable.folder_default)
            }
            if (isSmall) {
                if (!TextUtils.isEmpty(model1.getSubTitle())) {
                    holder.subtitleView!!.visibility = View.VISIBLE
                    holder.subtitleView!!.text = model1.getSubTitle()
                } else {
                    holder.subtitleView!!.visibility = View.GONE
                }
            } else {
                (view as? FileItemView)?.setInfoVisibility(true)
                view.background = null
            }
        }
        holder.model = model
        // The mask 5 matches files (bit 1) and uploads (bit 4), so folders never show a checkbox.
        // The checked state is set on every bind because a recycled view still holds the previous
        // row's state.
        if (fragment != null && itemViewType and ((1 shl 0) or (1 shl 2)) != 0 && selectionLimit != 1) {
            holder.checkBox!!.visibility = View.VISIBLE
            holder.checkBox!!.isChecked = selectedItems.contains(model)
        } else {
            holder.checkBox!!.visibility = View.GONE
        }

        return view
    }

    companion object {
        /**
         * Loaded once and shared by every row, shown while a thumbnail loads or when there is
         * none.
         */
        val placeholderDrawable: Drawable = SpacesChatsApp.resHelper.getDrawable(R.drawable.no_image)
    }
}
