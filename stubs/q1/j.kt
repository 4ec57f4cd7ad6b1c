package q1

// WorkManager's id of one generation of a work item, under the generated name the tree uses.
typealias j = androidx.work.impl.model.WorkGenerationalId
