/*
 * One BaseAdapter serves three lists, chosen by which constructor runs. They are a sticker image
 * grid, time options for a BanFormView spinner built from a RadioGroupModel, and fixed preset
 * entries for a BanDialogFragment. mode records the constructor, and every adapter method branches
 * on it, treating items as StickerModel, SelectorOption or BanEntry. In the two spinner modes,
 * getView draws the closed spinner's text. getDropDownView builds a radio-style row that is
 * checked when it matches the owner spinner's current selection.
 */
package app.chat.format

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.RadioGroupModel
import com.alladex.app.cyrinex.models.text.StickerModel
import com.alladex.app.cyrinex.views.EmojiView
import com.alladex.app.cyrinex.views.base.RightRadioButton

import app.chat.callbacks.ClickCallback
import app.chat.handlers.ClickDispatcher
import app.chat.moderation.BanFormView
import app.chat.moderation.SelectorOption
import app.chat.ui.BanDialogFragment
import app.chat.ui.BanEntry
import activities.FragmentHost
import app.lambdas.StringUtils2

internal class OptionsAdapter : BaseAdapter {
    val items: List<Any?>
    val owner: Any
    val context: Context

    // 0: sticker grid, 1: radio group options, 2: preset entries
    val mode: Int

    /**
     * Sticker mode uses the caller's list itself rather than a copy of it.
     */
    internal constructor(
        context: Context, items: List<Any?>, owner: ClickCallback
    ) {
        mode = 0
        this.context = context
        this.items = items
        this.owner = owner
    }

    /**
     * Makes one SelectorOption per RadioGroupModel item, keeping its value and title.
     */
    internal constructor(owner: BanFormView, context: Context, spinner: RadioGroupModel) {
        mode = 1
        this.owner = owner
        this.context = context
        val items: MutableList<Any?> = ArrayList<Any?>()
        for (item in spinner.items) {
            items.add(SelectorOption(item.value, item.title))
        }
        this.items = items
    }

    internal constructor(owner: BanDialogFragment, context: FragmentHost) {
        mode = 2
        this.owner = owner
        this.context = context
        val items: MutableList<Any?> = ArrayList<Any?>()
        // banTime 1, 6, 24 and 120 get their number as a prefix to the same string resource; the
        // banTime 0 entry gets its own label.
        items.add(BanEntry(1, "1 " + SpacesChatsApp.getString(2132017824)))
        items.add(BanEntry(6, "6 " + SpacesChatsApp.getString(2132017824)))
        items.add(BanEntry(24, "24 " + SpacesChatsApp.getString(2132017824)))
        items.add(BanEntry(120, "120 " + SpacesChatsApp.getString(2132017824)))
        items.add(BanEntry(0, SpacesChatsApp.getString(2132017759)))
        this.items = items
    }

    /**
     * Each mode reports the list size, so an empty list gives an empty grid or spinner.
     */
    override fun getCount(): Int {
        when (mode) {
            0 -> return items.size
            1 -> return items.size
            else -> return items.size
        }
    }

    override fun getItem(position: Int): Any? {
        when (mode) {
            // A list element of a different non-null type makes this cast throw a
            // ClassCastException.
            0 -> return items[position] as StickerModel?
            1 -> return items[position] as SelectorOption?
            else -> return items[position] as BanEntry?
        }
    }

    override fun getItemId(position: Int): Long {
        when (mode) {
            0 -> return 0
            1 -> return 0
            else -> return 0
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        when (mode) {
            0 -> {
                // A new image view is created on every call, and convertView is ignored; the cell
                // is a STICKER_SIZE square.
                val model = items.get(position) as StickerModel?
                val view = AppCompatImageView(context, null)
                view.setLayoutParams(
                    AbsListView.LayoutParams(EmojiView.STICKER_SIZE, EmojiView.STICKER_SIZE)
                )
                // Clicks go through ClickDispatcher with this adapter, 11 and the sticker; a null
                // item throws here.
                view.setOnClickListener(ClickDispatcher(this, 11, model!!))
                SpacesChatsApp.loadImageWithCallback(
                    StringUtils2.replace(
                        model.path,
                        "/t/",
                        "/"
                    ), view
                )
                return view
            }

            1 -> {
                val item = items.get(position) as SelectorOption?
                var view = convertView as TextView?
                if (view == null) {
                    // parent supplies layout params, but attachToRoot is false because the
                    // AdapterView adds the row itself.
                    val v = LayoutInflater.from(context).inflate(
                        2131558469, parent, false
                    )
                    // The inflated layout's root must be a TextView, or this cast throws.
                    view = v as TextView
                }
                view.text = item!!.title
                return view
            }

            else -> {
                val entry = items.get(position) as BanEntry?
                var view = convertView as TextView?
                if (view == null) {
                    val v = LayoutInflater.from(context).inflate(
                        2131558469, parent, false
                    )
                    view = v as TextView
                    // The colour is set only on inflation, so recycled rows keep the colour they
                    // got then.
                    view.setTextColor(SpacesChatsApp.getColor(2131099906))
                }
                view.text = entry!!.reason
                return view
            }
        }
    }

    /**
     * In the spinner modes, drop-down rows are always built fresh and convertView is never reused;
     * mode 0 falls back to BaseAdapter, which returns getView.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        when (mode) {
            1 -> {
                val item = items.get(position) as SelectorOption?
                val button: RightRadioButton =
                    RightRadioButton(context, item!!.value, null, item.title, false)
                // The inner label and check box are made non-focusable and non-clickable, so a tap
                // reaches the list row and selects it.
                button.labelButton.setFocusable(false)
                button.labelButton.setClickable(false)
                button.checkBox.setFocusable(false)
                button.checkBox.setClickable(false)
                // Only the BanFormView constructor sets mode 1, so this cast matches the owner.
                val spinner = (owner as BanFormView).timeSpinner
                val selected = spinner.getSelectedItem()
                val secondSelected = selected as? SelectorOption
                // Matching is by equal value rather than identity. An option is checked when the
                // selected SelectorOption has the same value.
                if (secondSelected != null && item.value == secondSelected.value) {
                    button.setChecked(true)
                }
                button.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                return button
            }

            2 -> {
                val entry = items.get(position) as BanEntry?
                val button: RightRadioButton =
                    RightRadioButton(context, entry!!.banTime, null, entry.reason, false)
                button.labelButton.setFocusable(false)
                button.labelButton.setClickable(false)
                button.checkBox.setFocusable(false)
                button.checkBox.setClickable(false)
                // Only the BanDialogFragment constructor sets mode 2; if reasonSpinner is null, no
                // row is checked.
                val spinner: AdapterView<*>? = (owner as BanDialogFragment).reasonSpinner
                val selected = spinner?.getSelectedItem()
                val secondSelected = selected as? BanEntry
                // For example, the entry with banTime 24 is checked when the selected BanEntry
                // also has banTime 24.
                if (secondSelected != null && entry.banTime == secondSelected.banTime) {
                    button.setChecked(true)
                }
                button.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                return button
            }

            else -> return super.getDropDownView(position, convertView, parent)
        }
    }
}
