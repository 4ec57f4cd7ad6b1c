// Glide's cache key under the name DrmSession's active-resource case uses
package app.keys

typealias CacheKey = com.bumptech.glide.load.Key
