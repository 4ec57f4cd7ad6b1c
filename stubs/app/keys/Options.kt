// Glide's load options under the name IconCountStore's transcoder case uses.
package app.keys

typealias Options = com.bumptech.glide.load.Options

// Glide's cache key under the name DrmSession's active-resource case uses
typealias CacheKey = com.bumptech.glide.load.Key
