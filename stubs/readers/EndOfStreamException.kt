// Stand-in for Glide's DefaultImageHeaderParser.Reader.EndOfFileException: the stream ended mid-read.
package readers

import java.io.IOException

class EndOfStreamException : IOException("Unexpectedly reached end of a file")
