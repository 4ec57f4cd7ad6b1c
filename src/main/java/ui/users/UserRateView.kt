/*
 * Shows a user's level and, only for the profile owner, a karma bar with "current / next" text.
 * The bar's max is 100, and ProgressBar clamps `karmaProgress` into 0..100.
 */
package ui.users

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.user.UserRateModel

class UserRateView(context: Context) : FrameLayout(context) {

    private lateinit var levelLabel : TextView
    private lateinit var karmaLabel: TextView
    private lateinit var karmaProgressBar : ProgressBar
    private lateinit var karmaContainer: FrameLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_rate, this, true)
        findViewById<FrameLayout>(R.id.root).apply {

        }
        levelLabel = findViewById<TextView>(R.id.tv_user_level)
        karmaLabel = findViewById<TextView>(R.id.user_karma_label)
        karmaProgressBar = findViewById<ProgressBar>(R.id.user_karma_progress).apply {
            max = 100
        }
        karmaContainer = findViewById<FrameLayout>(R.id.ll_karma_container)
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: UserRateModel) {
        levelLabel.text = model.rateLevel.toString()
        // For a non-owner, the karma container is hidden and the bar and label keep their old
        // values. For an owner with current 30 and next 100, the label reads "30 / 100".
        karmaContainer.visibility =
            if (model.owner) {
                karmaProgressBar.progress =  model.karmaProgress
                karmaLabel.text = "${model.karmaCurrent} / ${model.karmaNext}"
                View.VISIBLE
            } else
                View.GONE
    }
    
}
