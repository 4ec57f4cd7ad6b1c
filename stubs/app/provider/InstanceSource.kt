// Stand-in for javax.inject's Provider as the transport runtime's factories hold their dependencies.
package app.provider

fun interface InstanceSource {
    fun get(): Any?
}
