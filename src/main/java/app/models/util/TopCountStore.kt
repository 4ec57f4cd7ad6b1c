/*
 * Copies the three saved top counts from the private "_" preferences file into indices 1 to 3 of
 * the list. A missing key gives 0, and index 0 is left alone.
 */
package app.models.util

import android.content.Context
import com.alladex.app.cyrinex.SpacesChatsApp

fun loadTopCounts(counts: ArrayList<Int>) {
    // The list must already hold at least four elements, or set throws.
    counts[1] = SpacesChatsApp.instance!!
            .getSharedPreferences("_", Context.MODE_PRIVATE).getInt(
                    "top_count:1",
                    0
            )
    counts[2] = SpacesChatsApp.instance!!
            .getSharedPreferences("_", Context.MODE_PRIVATE).getInt(
                    "top_count:2",
                    0
            )

    counts[3] = SpacesChatsApp.instance!!
            .getSharedPreferences("_", Context.MODE_PRIVATE).getInt(
                    "top_count:3",
                    0
            )

}
