package producers

import androidx.lifecycle.ViewModelStoreOwner

/** Makes the view model's owner when it is first needed, from the owner producer (kind 6). */
class ProducerLambda(@JvmField val producer: () -> ViewModelStoreOwner, @JvmField val kind: Int) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = producer.invoke()
}
