/*
 * Wraps one navigation to a contact destination as a Runnable, so it can be handed to code that
 * runs it later. Construction only captures the controller, contact and variant. run then performs
 * the NavController.navigate call with the contact in a bundle and a fixed set of DialogOptions.
 */
package app.glue

import app.navigation.DialogOptions
import androidx.navigation.NavController
import app.util.BundleUtils
import com.alladex.app.cyrinex.models.mail.ContactModel

class ContactNavigator(
    val navController: NavController,
    val contact: ContactModel,
    val variant: Int

) :Runnable {

    /**
     * NavController.navigate must be called on the main thread, so whatever runs this Runnable has
     * to run it there.
     */
    override fun run() {
        // The variant only selects a branch. Values 0, 1, 2 and every other value pass the same
        // destination, bundle and options, so all variants navigate identically.
        when (variant) {
            0 -> {
                // The contact travels under the bundle key "data"; a destination reading it must
                // use that same key.
                navController.navigate(
                    2131362636,
                    BundleUtils.bundleOf(
                        "data" to contact,
                    ),
                    DialogOptions(
                        false,
                        false,
                        2131362635,
                        true,
                        false,
                        -1,
                        -1,
                        -1,
                        -1
                    )
                )
            }
            1 -> {
                navController.navigate(
                    2131362636,
                    BundleUtils.bundleOf(
                        "data" to contact,
                    ),
                    DialogOptions(
                        false,
                        false,
                        2131362635,
                        true,
                        false,
                        -1,
                        -1,
                        -1,
                        -1
                    )
                )
            }
            2 -> {
                navController.navigate(
                    2131362636,
                    BundleUtils.bundleOf(
                        "data" to contact,
                    ),
                    DialogOptions(
                        false,
                        false,
                        2131362635,
                        true,
                        false,
                        -1,
                        -1,
                        -1,
                        -1
                    )
                )
            }
            else -> {
                navController.navigate(
                    2131362636,
                    BundleUtils.bundleOf(
                        "data" to contact,
                    ),
                    DialogOptions(
                        false,
                        false,
                        2131362635,
                        true,
                        false,
                        -1,
                        -1,
                        -1,
                        -1
                    )
                )
            }
        }
    }
}
