// Glide's byte-array resource under the name IconCountStore's transcoder case uses.
package app.resource

typealias ByteArrayResource = com.bumptech.glide.load.resource.bytes.BytesResource
