package com.alladex.app.cyrinex.models.base

import android.content.Context
import app.attach.ListItem

/** Builds the rows of an actions dialog (a bottom sheet of ListItems), as BaseModel does. */
object ActionDialogFactory {

    @JvmStatic
    fun create(context: Context, items: List<ListItem>): android.widget.ListAdapter =
        BaseModel.createActionsAdapter(context, items)
}
