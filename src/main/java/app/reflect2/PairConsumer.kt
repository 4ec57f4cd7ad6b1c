/*
 * Holds a first ClassDescriptor so that each second descriptor it is called with is passed,
 * together with the first, to collector.handleMemberPair.
 */
package app.reflect2

import app.descriptors.ClassDescriptor
import app.utils.ChatHelpers

class PairConsumer(private val collector: ChatHelpers,
                   private val firstDescriptor: ClassDescriptor) : Function1<ClassDescriptor, Unit> {
    override fun invoke(secondDescriptor: ClassDescriptor) {
        collector.handleMemberPair(firstDescriptor, secondDescriptor)
    }
}
