// Stand-in for the item-source role app.multi.DelegatingHelper's collecting kind plays.
package app.collect

interface ItemSource {
    fun getItems(): ArrayList<Any?>
}
