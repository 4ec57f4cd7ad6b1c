// Glide's preconditions under the name DrmSession calls.
package app.checks

typealias Checks = com.bumptech.glide.util.Preconditions
