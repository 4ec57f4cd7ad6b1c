// Stand-in for the metadata owner DrmSession's kind-2 case writes its keys through.
package app.storage

class Sink
