package pairs

/**
 * One option of a picker: its value first (the mode id), then its icon and label, as
 * ModeSelectView builds them and the mode callback reads them.
 */
typealias ValuePair = Triple<*, *, *>
