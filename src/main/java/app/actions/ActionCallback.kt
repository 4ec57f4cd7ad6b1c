package app.actions

import android.view.View

/** What a tap on an action bar's edit button runs, given the tapped view (ViewClickListener kind 9). */
typealias ActionCallback = (View) -> Unit
