package app.sync

import com.alladex.app.cyrinex.models.base.SortedModel

/**
 * A row of the contacts-sync list: either a phone contact offered for friendship
 * (SyncContactModel) or a section heading (SyncContactItem).
 */
interface SortableItem : SortedModel
