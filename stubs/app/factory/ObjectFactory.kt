// Stand-in for a library's factory interface that app.multi.DelegatingHelper's builder kind implements.
package app.factory

interface ObjectFactory {
    fun createBuilder(): Any
}
