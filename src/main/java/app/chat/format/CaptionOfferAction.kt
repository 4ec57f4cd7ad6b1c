/*
 * Adapts an offer to a (Boolean) -> Unit callback that ignores its Boolean. It passes the offer's
 * id and short caption to CitySelectorView.applySelection with code 4.
 */
package app.chat.format

import com.alladex.app.cyrinex.models.services.CitySelectorModel

class CaptionOfferAction(
    private val citySelectorView: CitySelectorView,
    private val offer: CitySelectorModel.OfferModel) : (Boolean) -> Unit
{

    override fun invoke(button: Boolean) {
        val id = offer.id
        val caption = offer.caption
        CitySelectorView.applySelection(citySelectorView, 4, id, caption)
    }

}
