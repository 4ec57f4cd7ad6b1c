// Glide's load options under the name IconCountStore's transcoder case uses.
package app.keys

typealias Options = com.bumptech.glide.load.Options
