package app.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The holder every list row of the app's recycler adapters extends: one row view. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
