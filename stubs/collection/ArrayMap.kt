// androidx.collection's ArrayMap under the name app.loader.core.BaseLoaderFactory uses.
package collection

typealias ArrayMap<K, V> = androidx.collection.ArrayMap<K, V>
