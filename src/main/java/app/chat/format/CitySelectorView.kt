/*
 * A form row for choosing a city, region or country, with a search field, a list of radio rows and
 * optional access settings. setModel copies the model's ids and names into the public fields,
 * fills the search text and rebuilds the radio rows. Typing in the field is debounced, so a
 * CitySearchTask is scheduled only 500 ms after the last change. applySelection then stores the
 * picked id under its type and unchecks the other rows. params reads the same fields, so it
 * reflects whichever of setModel or applySelection ran last.
 */
package app.chat.format

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.attach.AppUtils
import app.chats.async.DispatchLambda
import app.chat.handlers.ViewClickListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.services.CitySelectorModel
import com.alladex.app.cyrinex.views.AutoCompleteViewWithClearFocus
import com.alladex.app.cyrinex.views.acl.ACLSettingsView
import com.alladex.app.cyrinex.views.base.RightRadioButton
import drawables.DrawableFactory
import java.util.Timer

class CitySelectorView(context: Context) : LinearLayout(context),
  TextWatcher,
  TextView.OnEditorActionListener {

  /**
   * Called on each focus gain of the search field; losing focus calls nothing.
   */
  var onFieldFocus: (() -> Unit)? = null
  /**
   * Zero means "not chosen". setModel fills all three ids, and applySelection clears them before
   * setting at most one.
   */
  var countryId: Int = 0
  var regionId: Int = 0
  var cityId: Int = 0
  var cityName: String = ""
  var regionName: String = ""
  var countryName: String = ""
  var regionsVisible: Boolean = true

  private val button1: TextView
  private val aclSettings: ACLSettingsView
  private val thinktime: AppCompatImageView
  val expandableFields: LinearLayout
  private val citySearchField: AutoCompleteViewWithClearFocus
  /**
   * Replaced on every counted keystroke, because a cancelled java.util.Timer cannot schedule
   * again.
   */
  var debounceTimer: Timer

  // The parts under the names the clicks and the focus listener reach them by: the search field,
  // the fields shown while it has focus, the toggle beside them and the access settings they
  // replace.
  val searchInput: AutoCompleteViewWithClearFocus
    get() = citySearchField
  val optionsContainer: LinearLayout
    get() = expandableFields
  val toggleButton: AppCompatImageView
    get() = thinktime
  val accessSettingsView: ACLSettingsView
    get() = aclSettings

  init {
    // attachToRoot is true, so the layout's views become children of this row and the findViewById
    // calls below can find them.
    LayoutInflater.from(context).inflate(R.layout.elements_item_city_selector, this, true)
    
    button1 = findViewById(R.id.city_label)
    thinktime = findViewById(R.id.expand_acl_settings)

    aclSettings = findViewById(R.id.acl_settings)
    aclSettings.fragmentMode = true

    expandableFields = findViewById(R.id.city_expandable_fields)

    citySearchField = findViewById(R.id.city_autocomplete_field)
    val searchFieldBg = DrawableFactory.createBackground(
      R.color.field_background,
      R.color.background_color
    )
    citySearchField.setBackground(searchFieldBg)
    citySearchField.setTextColor(SpacesChatsApp.resHelper.getColor(R.color.text_color))
    citySearchField.addTextChangedListener(this)
    citySearchField.setOnEditorActionListener(this)
    citySearchField.onFocusChangeListener =
      OnFocusChangeListener { _: View?, focused: Boolean ->
        if (focused) {
          onFieldFocus?.invoke()
        }
      }

    thinktime.setOnClickListener(ViewClickListener(11, this))

    debounceTimer = Timer()
  }


  /**
   * Only the search action is consumed: it drops focus and hides the keyboard. Any other action
   * returns false so the default editor handling still runs.
   */
  override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      val query = view?.text.toString()
      citySearchField.clearFocus()
      AppUtils.hideKeyboard(citySearchField)
      return true
    }
    return false
  }

  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    // Text written by a completion is not treated as typing, so picking a suggestion starts no new
    // search.
    if (citySearchField.isPerformingCompletion) {
      return
    }

    // A keystroke cancels the pending search and schedules a new one. For example, typing "Pa" and
    // then "Par" 200 ms later runs only the search for "Par", 500 ms after the second key.
    debounceTimer.cancel()
    debounceTimer = Timer()
    debounceTimer.schedule(CitySearchTask(this, s), 500)
  }

  override fun afterTextChanged(s: Editable) {
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Stops a pending search so it cannot run after the row leaves the window.
    debounceTimer.cancel()
  }

  /**
   * Keys are the stored names and values are the ids. Equal names collapse into one entry; with
   * all names empty, the single "" key ends up holding cityId. Access-setting params are merged
   * only while that view is visible, and they can overwrite these keys.
   */
  val params: Map<String, String>
    get() {
      val params = mutableMapOf(
        countryName to countryId.toString(),
        regionName to regionId.toString(),
        cityName to cityId.toString()
      )

      if (aclSettings.visibility == VISIBLE) {
        params.putAll(aclSettings.params)
      }

      return params
    }

  @SuppressLint("SetTextI18n")
  fun setModel(model: CitySelectorModel) {
    button1.text = model.label + ":"

    // A missing part of the model leaves an empty name and an id of 0.
    cityName = model.city?.name ?: ""
    cityId = model.city?.value ?: 0
    regionName = model.region?.name ?: ""
    regionId = model.region?.value ?: 0
    countryName = model.country?.name ?: ""
    countryId = model.country?.value ?: 0

    // The city caption is followed by ", " and the country caption when both exist, for example
    // "Paris, France". Otherwise the country caption is used alone, and with neither the field
    // text is left unchanged.
    if (!TextUtils.isEmpty(model.city?.caption)) {
      citySearchField.setText(
        model.city!!.caption + (if (TextUtils.isEmpty(model.country?.caption)) "" else ", " + model.country!!.caption),
        false
      )
    } else if (!TextUtils.isEmpty(model.country?.caption)) {
      citySearchField.setText(model.country!!.caption, false)
    }

    // Rows are rebuilt from scratch, so calling setModel again does not duplicate them.
    expandableFields.removeAllViews()
    
    if (!TextUtils.isEmpty(model.emptyText)) {
      val emptyRadio = RightRadioButton(context, 0, null, model.emptyText, false)
      // The empty-choice row is checked only when no city, region or country id is set.
      emptyRadio.setChecked(cityId == 0 && regionId == 0 && countryId == 0)
      emptyRadio.setOnClick(DispatchLambda(this, 7, model))
      expandableFields.addView(emptyRadio)
    }
    
    regionsVisible = !(model.country?.mode == 4)
    
    if (model.city?.offers != null) {
      for (offer in model.city!!.offers!!) {
        val checkbox = RightRadioButton(context, offer.id, null, offer.fullCaption, false)
        checkbox.setChecked(offer.id == cityId)
        checkbox.setOnClick(FullCaptionOfferAction(this, offer))
        expandableFields.addView(checkbox)
      }
    }
    
    if (model.country?.offers != null) {
      for (offer in model.country!!.offers!!) {
        val checkbox = RightRadioButton(context, offer.id, null, offer.caption, false)
        // A country row counts as selected only when no city is chosen, so a city choice always
        // wins the check mark.
        checkbox.setChecked(offer.id == countryId && cityId == 0)
        checkbox.setOnClick(CaptionOfferAction(this, offer))
        expandableFields.addView(checkbox)
      }
    }
    
    // Exactly one of the access settings and the expand toggle is visible after this.
    if (model.accessSettings != null) {
      aclSettings.setModel(model.accessSettings!!)
      aclSettings.setVisibility(VISIBLE)
      thinktime.setVisibility(GONE)
    } else {
      aclSettings.setVisibility(GONE)
      thinktime.setVisibility(VISIBLE)
    }
  }

  companion object {
    /**
     * Type 2 stores the id as the city, 3 as the region and 4 as the country, and any other type
     * leaves all three at 0. For example, (3, 15) gives regionId 15 with the other two ids at 0.
     * The loop unchecks every row whose checkId differs from id, comparing ids only and not types,
     * and it does not check the matching row itself.
     */
    fun applySelection(view: CitySelectorView, type: Int, id: Int, text: String) {
      val searchField: AutoCompleteViewWithClearFocus = view.citySearchField
      searchField.clearFocus()
      AppUtils.hideKeyboard(searchField)

      val expandableFields: LinearLayout = view.expandableFields
      expandableFields.visibility = View.GONE

      searchField.setText(text, false)

      view.cityId = 0
      view.regionId = 0
      view.countryId = 0

      when (type) {
        2 -> view.cityId = id
        3 -> view.regionId = id
        4 -> view.countryId = id
      }

      val childCount = expandableFields.childCount
      for (i in 0..<childCount) {
        val child = expandableFields.getChildAt(i)
        if (child is RightRadioButton && child.checkId != id) {
          child.setChecked(false)
        }
      }
    }
  }
}
