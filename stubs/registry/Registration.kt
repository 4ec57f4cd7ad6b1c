// Stand-in for one entry of a library's per-type registry: a type and what is registered for it.
package registry

import handles.Handle

class Registration(@JvmField val type: Class<*>, @JvmField val value: Handle)
