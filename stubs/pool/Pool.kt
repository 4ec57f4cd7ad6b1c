// androidx.core's object pool interface under the name pool.SimplePool implements.
package pool

typealias Pool = androidx.core.util.Pools.Pool<Any>
