package app.chats.async

import app.chat.format.CitySelectorView
import com.alladex.app.cyrinex.models.CityModel
import com.alladex.app.cyrinex.models.CountryModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.views.base.RightRadioButton

/**
 * A found country (kind 5) or city (kind 6) picked in the city selector: the selector takes it as
 * its country (selection type 4) or city (type 2), by id and name.
 */
class RegionClickListener(
    private val selector: CitySelectorView,
    private val kind: Int,
    private val model: BaseModel
) : (RightRadioButton, Any?) -> Unit {
    override fun invoke(button: RightRadioButton, value: Any?) {
        val name = if (model is CountryModel) model.name else (model as CityModel).name
        CitySelectorView.applySelection(selector, if (kind == 5) 4 else 2, model.getOuterId(), name)
    }
}
