/*
 * Adapts an offer to a Boolean callback whose argument is ignored. It applies the offer's id and
 * full caption through CitySelectorView.applySelection with code 2.
 */
package app.chat.format

import com.alladex.app.cyrinex.models.services.CitySelectorModel

class FullCaptionOfferAction(
    private val citySelectorView: CitySelectorView,
    private val offer: CitySelectorModel.OfferModel) : Function1<Boolean, Unit>
{

    override fun invoke(button: Boolean) {
        val id = offer.id
        val fullCaption = offer.fullCaption
        CitySelectorView.applySelection(citySelectorView, 2, id, fullCaption)
    }

}
