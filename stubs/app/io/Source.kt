// Stand-in for the sink an editor hands out (okio's Sink as DrmSession's editor case names it), and the
// one that discards everything (blackholeSink).
package app.io

interface Source

class EmptySource : Source
