// Stand-in for the metadata owner DrmSession's kind-2 case writes its keys through: the store
// (a JsonField) and the session id the keys are written under.
package app.storage

class Sink {
    @JvmField var store: Any? = null
    @JvmField var key: Any? = null
}
