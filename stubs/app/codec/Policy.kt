// Stand-in for the playback policy DrmSession's kind-4 case keeps.
package app.codec

class Policy
