// Stand-in for the event DrmSession's auto-init case publishes (a Firebase event payload by kind).
package app.supply

class Supplier(@JvmField val kind: Int)
