/*
 * Holds a required tag string alongside an optional label, both fixed at construction.
 */
package app.core2

class TagLabel(@JvmField val tag: String, @JvmField val label: String?)
