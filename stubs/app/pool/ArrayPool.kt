// Glide's byte-array pool under the package app.multi.DelegatingHelper's stream-encoder kind imports it from.
package app.pool

typealias ArrayPool = com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
