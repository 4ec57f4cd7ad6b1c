// Stand-in for kotlin-reflect's lazily computed value (storage NotNullLazyValue) and its factory type, as
// app.descriptors.impl.ValueParameter builds one.
package app.util

typealias NoArgAction = () -> Any?

class LazyValue(factory: NoArgAction) {
    val value: Any? by lazy(factory)
}
