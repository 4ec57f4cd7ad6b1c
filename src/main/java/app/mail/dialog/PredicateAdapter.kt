/*
 * Lets a SpacesChatsLambda serve as a Predicate; its result must be a Boolean.
 */
package app.mail.dialog

import app.cyrinex.functions.SpacesChatsLambda
import java.util.function.Predicate

class PredicateAdapter(val function: SpacesChatsLambda) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return function(t) as Boolean
    }

}
