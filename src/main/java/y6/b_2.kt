package y6

// The list of a paged list fragment under its generated name, as the local picker reads it
typealias b_2 = PagedListView
