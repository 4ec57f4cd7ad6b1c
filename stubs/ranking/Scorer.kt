// Stand-in for a library's item scorer under an invented name, reached only through
// app.images.FunctionComparator's kinds other than 0, which no app code constructs: a score per item,
// higher first.
package ranking

fun interface Scorer {
    fun score(item: Any?): Int
}
